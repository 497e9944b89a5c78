/*
 * A Swing window that shows the server's rooms in a table and the logged-in users in a list, and
 * lets the user log in or out, join rooms and create game or chat rooms. The single login button
 * runs promptForLogin, which hands credentials to GUB; login() and logout() then enable or disable
 * the controls and start or stop the refresh timer. Each refresh goes from the timer through
 * refreshRooms and actionPerformed to GUB.listChatRooms, whose ListOfRoomsCallback rebuilds the
 * table model and user list and pops up a notice for any awaited user who has appeared. Room names
 * are the server room prefix plus a plugin room prefix plus "_" for games or "Chat_" for chats
 * plus the name, and plugin lookups match on these forms. Window bounds and column widths are read
 * from GUB user-info properties in the constructor and written back by savePosition.
 */
package gub.plugins.game;

import gub.GUB;
import gub.Util;
import gub.net.ServerConfiguration;
import gub.net.server.Callback;
import gub.net.server.Result;
import gub.net.server.pbem.PBEMServer;
import gub.net.server.result.RoomListResult;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.FileNotFoundException;
import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;

import pd.pfranz.ui.AddGroupDlg;
import pd.sgbeal.file.DelimitedFile;
import pd.sgbeal.ui.UIUtils;

/**
 * Registers itself with GUB as an IRC chain listener in the constructor, and handles its own
 * button commands through actionPerformed.
 */
public class GamePluginLauncher extends JFrame implements ActionListener, GUB.GUBIrcChainListener
{
	static final String ACTION_LAUNCH = "ACTION_LAUNCH";
	static final String ACTION_LOGIN_LOGOUT = "ACTION_LOGIN_LOGOUT";
	static final String ACTION_REFRESH = "ACTION_REFRESH";

	//tree constants
	final static String		GAME_ORIENTED_CHAT			= "Game Oriented";
	final static String		PREDEFINED_CHAT					= "Predefined";
	/**
	 * the root tree node name
	 */
	final static String		GAMES								= "Games";

	JTable roomTable;
	GameChatTableModel roomModel;
	JButton jbtn;
	JButton refreshBtn;
	JButton enterBtn;
	JList	userList;

	boolean	loggedIn																= false;

	// Vector to hold the list of rooms. The list is sent by the server.
	Vector listOfRooms					= new Vector();
	// Vector to hold the list of users in any room. The list is sent by the server.
	Vector currentListOfUsers		= new Vector();
	/**
	 * Users the player wants to be told about; each name is removed as soon as its notification
	 * window has been shown, so it fires once.
	 */
	Vector waitForUsers			=  new Vector();

	Timer timer;
	Timer outputTimer;

	/**
	 * True only when no saved LauncherWindowX property existed at construction time.
	 */
	boolean isDefaultSize;
	
	// Hashtable to hold the game plugin and the meta-data

	Hashtable			hashPlugins										= new Hashtable();

	/**
	 * Game plugin definitions from GUB; every value is treated as a GamePluginDefinition when
	 * searched by room prefix.
	 */
	Hashtable			hashGames;
	
	/**
	 * Loaded from the chatroom.file property; only the values, which are room names, are compared.
	 * Null if the file could not be found.
	 */
	Hashtable			hashPredefinedChatRooms;
	/**
	 * One plugin chat room object per game plugin, keyed by plugin id.
	 */
	Hashtable			hashPluginChatRooms;

	/**
	 * Keyed by room prefix; each value is a tree node whose children hold the full room names,
	 * read back by getRooms and extended by addRoom.
	 */
	Hashtable			gameRooms											= new Hashtable();
	Hashtable			chatRooms											= new Hashtable();

	/**
	 * Builds the room table, user list and buttons, restores the saved geometry, and creates the
	 * refresh timer without starting it; login() starts it.
	 */
	public GamePluginLauncher()
	{
		roomModel = new GameChatTableModel(true);
		roomTable = new JTable( roomModel );
		roomTable.setAutoResizeMode( JTable.AUTO_RESIZE_LAST_COLUMN );
		roomTable.addMouseListener( new TableMouseHandler() );

		// The plugin chat rooms are derived from the game plugins, so hashGames must be set first.
		hashGames = GUB.getGamePlugins();
		hashPluginChatRooms = getPluginChatRooms(hashGames);
		hashPredefinedChatRooms = readPredefinedChatRooms();

		getContentPane().setLayout(new BorderLayout());

		JPanel center = new JPanel(new BorderLayout());
		JPanel left = new JPanel(new BorderLayout());
		JPanel right = new JPanel(new BorderLayout());

		userList = new JList();
		userList.setToolTipText("List of Users Logged In");
		right.add(new JLabel("Users logged in:"), BorderLayout.NORTH);
		right.add(userList, BorderLayout.CENTER);
		MouseAdapter userListListener = new MouseAdapter()
		{
			public void mouseClicked(MouseEvent e)
			{
				// A double click opens a private room with the clicked user; locationToIndex gives
				// -1 for an empty list, which the next check skips.
				if (e.getClickCount() == 2)
				{
					int index = userList.locationToIndex(e.getPoint());
					if (index >= 0)
					{
						String userName = (String) userList.getModel().getElementAt(index);
						userName = GUB.getGUB().canonicalizeUserName(userName);
						GUB.getGUB().openPrivateRoom(userName);
					}
				}
			}
		};
		userList.addMouseListener(userListListener);

		JLabel jl = new JLabel("Double-click to enter:");
		jl.setToolTipText("Double-click a game or chat rooms name to enter it");
		roomTable.setToolTipText("List of the Game Rooms Created");

		JPanel gamePanel = new JPanel();
		gamePanel.setLayout(new BorderLayout());

		//
		// add the room table
		//

		JScrollPane jsp = new JScrollPane(roomTable);

		gamePanel.add(jsp, BorderLayout.CENTER);

		left.add(gamePanel, BorderLayout.CENTER);
		getContentPane().add(left, BorderLayout.CENTER);
		getContentPane().add(right, BorderLayout.EAST);

		JPanel top = new JPanel(new BorderLayout());

		JPanel topButtons = new JPanel();
		topButtons.setLayout(new FlowLayout(FlowLayout.CENTER));
		jbtn = new JButton("Login");
		jbtn.setActionCommand(ACTION_LOGIN_LOGOUT);
		jbtn.addActionListener(this);
		jbtn.setToolTipText("Click to login");
		jbtn.setMnemonic('L');

		refreshBtn = new JButton("Refresh");
		refreshBtn.setActionCommand(ACTION_REFRESH);
		refreshBtn.addActionListener(this);
		refreshBtn.setToolTipText("Click to remove old rooms and get the new rooms");
		refreshBtn.setEnabled(false);

		enterBtn = new JButton("Join");
		enterBtn.setActionCommand(ACTION_LAUNCH);
		enterBtn.addActionListener(this);
		enterBtn.setToolTipText("Click to enter a chat/game room");
		enterBtn.setEnabled(false);

		topButtons.add(jbtn);

		JPanel fi = new JPanel();
		fi.setLayout(new BorderLayout());

		fi.add(enterBtn, BorderLayout.WEST);
		fi.add(refreshBtn, BorderLayout.EAST);
		gamePanel.add(fi, BorderLayout.NORTH);


		center.add(topButtons, BorderLayout.NORTH);
		getContentPane().add(top, BorderLayout.NORTH);
		getContentPane().add(center, BorderLayout.SOUTH);
		// The table stays disabled until login() or a successful promptForLogin enables it.
		roomTable.setEnabled(false);

		// Set the size/location of the window from the saved values or defaults.
		Rectangle bounds = new Rectangle();
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		isDefaultSize = (GUB.getUserInfoProp("LauncherWindowX", null) == null);
		// Default x is screen width minus 150, e.g. 1770 on a 1920-pixel screen, placing the
		// window at the right edge.
		bounds.x = GUB.getUserInfoPropInt("LauncherWindowX", (int) screenSize.getWidth() - 150);
		bounds.y = GUB.getUserInfoPropInt("LauncherWindowY", 0);
		bounds.width = GUB.getUserInfoPropInt("LauncherWindowWidth", 100);
		bounds.height = GUB.getUserInfoPropInt("LauncherWindowHeight", 300);
		// Clamps restored values: negative coordinates go to 0, a position within 10 pixels of or
		// past the screen edge falls back to the default, and a size under 10 becomes 100 by 300.
		if (bounds.x < 0)
			bounds.x = 0;
		if (bounds.y < 0)
			bounds.y = 0;

		if (bounds.x > screenSize.width - 10)
			bounds.x = (int) screenSize.getWidth() - 150;
		if (bounds.y > screenSize.height - 10)
			bounds.y = 0;
		if (bounds.width < 10)
			bounds.width = 100;
		if (bounds.height < 10)
			bounds.height = 300;

		this.setBounds(bounds);

		// resize columns
		TableColumnModel cm = roomTable.getColumnModel();
		for (int i = 0; i < cm.getColumnCount(); i++)
		{
			TableColumn aCol = cm.getColumn(i);
			// -1 means no width was saved for this column index, so the model's default width is
			// kept; keys match those written by savePosition.
			int width = GUB.getUserInfoPropInt("LauncherTableCol" + i, -1);
			if (width != -1)
			{
				aCol.setPreferredWidth(width);
				aCol.setWidth(width);
			}

			aCol = null;
		}

		this.setResizable(true);
		this.setTitle("Games");

		setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);

		GUB.getGUB().addIrcChainListener(this);

		// refresh_delay is stored in milliseconds, 30000 being 30 seconds; a non-numeric value
		// makes Integer.valueOf throw NumberFormatException.
		int delayInt = Integer.valueOf(GUB.getUserInfoProp("refresh_delay","30000")).intValue();
		Util.debug("Refresh Timer set to " + delayInt);
		timer = new Timer(delayInt, new RefreshTimer());
		timer.setRepeats(true);
	}

	/**
	 * @return True if no saved window position was found and the
	 * default size/location is used.
	 */ 
	public boolean isDefaultSize()
	{
		return isDefaultSize;
	}

  public void show()
  {
    // Puts keyboard focus on the login button once the window is shown.
    super.show();
    jbtn.requestFocus();
  }
  
  /**
   *  saves the current position of this window
   */
   public void savePosition(){
     // Writes the same keys the constructor reads, so the next launch restores this window
     // geometry and these column widths.
     java.awt.Rectangle bounds = getBounds();
     GUB.setUserInfoProp("LauncherWindowX", "" + bounds.x);
     GUB.setUserInfoProp("LauncherWindowY", "" + bounds.y);
     GUB.setUserInfoProp("LauncherWindowWidth", "" + bounds.width);
     GUB.setUserInfoProp("LauncherWindowHeight", "" + bounds.height);

     TableColumnModel cm = roomTable.getColumnModel();
     for (int i = 0; i < cm.getColumnCount(); i++)
     {
       TableColumn aCol = cm.getColumn(i);

       GUB.setUserInfoProp("LauncherTableCol" + i, "" + aCol.getWidth());
     }
  }
	public boolean isLoggedIn()
	{
		return loggedIn;
	}

	/**
	 * Takes seconds and stores milliseconds, e.g. 45 becomes a 45000 ms delay saved to
	 * refresh_delay. A delay of 0 stops the timer and is the disabled marker that login and logout
	 * check; leaving 0 restarts it. Negative values throw.
	 */
	public void setRefreshTime( int refreshTime )
	{
		if (refreshTime==timer.getDelay())
			return;

		if (refreshTime<0)
			throw new IllegalArgumentException("Illegal delay: " + refreshTime);
		
		int delay = refreshTime*1000;
		if (delay==0)
		{
			timer.stop();
			timer.setDelay(0);
		}
		else if (timer.getDelay()==0)
		{
			timer.setDelay(delay);
			timer.start();
		}
		else
			timer.setDelay(delay);
		
		GUB.setUserInfoProp("refresh_delay", "" + delay);
	}

	public int getRefreshTime()
	{
		// Converts back to seconds with truncation, e.g. 30000 ms gives 30.
		return timer.getDelay()/1000;
	}

	protected ActionEvent createRefreshEvent()
	{
		// Synthetic event carrying ACTION_REFRESH, fed to actionPerformed as if the refresh button
		// had been pressed.
		return new ActionEvent(this, ActionEvent.ACTION_PERFORMED, ACTION_REFRESH);
	}

	class RefreshTimer implements ActionListener
	{
		/**
		 * Fires on every timer tick; the refresh itself is skipped by actionPerformed while logged
		 * out or offline.
		 */
		public void actionPerformed(ActionEvent evt)
		{
			refreshRooms();
		}
	}

	protected void refreshRooms()
	{
		// Deferring the refresh matters in login(): loggedIn is set to true after this call but
		// before the posted task runs, so the refresh is not rejected by the loggedIn check.
		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				actionPerformed(createRefreshEvent());
			}
		});
	}

	// recursively searches the tree for the node holding the given user object
	private TreeNode findNodeByUserObject(TreeNode parentNode, Object userObject)
	{
		// Null input gives null. The search is depth-first with the parent tested before its
		// children, so the first match in that order wins; every node must be a
		// DefaultMutableTreeNode or the cast fails.
		if (parentNode == null || userObject == null)
			return null;

		if (userObject.equals(((DefaultMutableTreeNode) parentNode).getUserObject()))
			return parentNode;

		Enumeration enumeration = parentNode.children();
		while (enumeration.hasMoreElements())
		{
			TreeNode child = (TreeNode) enumeration.nextElement();
			TreeNode node = findNodeByUserObject(child, userObject);
			if (node != null)
				return node;
		}

		return null;
	}

	/**
	 *  creates a hash of the chat rooms of the game plugins, keyed by plugin id
	 * @param hashObjects Hashtable
	 * @return Hashtable
	 */
	private Hashtable getPluginChatRooms(Hashtable hashObjects){
		// A later plugin with the same id replaces the earlier entry; a null id or a null chat
		// room makes Hashtable.put throw NullPointerException.
		Enumeration enumeration = hashObjects.elements();
		Hashtable hash = new Hashtable();
		while (enumeration.hasMoreElements())
		{
			GamePluginDefinition pluginObject = (GamePluginDefinition) enumeration.nextElement();
			hash.put(pluginObject.getId(), pluginObject.createChatRoom());
		}
		return hash;

	}

	/**
	 * loads the games file into a hash
	 * @return Hashtable, or null if the file was not found
	 */
	private Hashtable readGamesFile()
	{
		// Reads the comma-delimited file named by plugin.file; a missing file only prints the
		// stack trace and yields null.
		Properties props = GUB.getGUB().getProperties();
		DelimitedFile f = new DelimitedFile(props.getProperty("plugin.file"), ",", true, GUB.loadFilesAsResource());
		Hashtable hash = null;
		try
		{
			hash = f.loadIntoHash();
		}
		catch (FileNotFoundException err)
		{
			err.printStackTrace();
		}
		return hash;
	}
	
	private Hashtable readPredefinedChatRooms()
	{
		// Same loading as readGamesFile but for the chatroom.file property; the result is stored
		// in hashPredefinedChatRooms by the constructor.
		Properties props = GUB.getGUB().getProperties();
		DelimitedFile f = new DelimitedFile(props.getProperty("chatroom.file"), ",", true, GUB.loadFilesAsResource());
		Hashtable hash = null;
		try
		{
			hash = f.loadIntoHash();
		}
		catch (FileNotFoundException err)
		{
			err.printStackTrace();
		}
		return hash;
	}

	// checks the predefined chat rooms read from the "chatroom.file" property
	public boolean isPredefinedChatRoom(String name)
	{
		// Linear, case-insensitive scan of the values only, so a key that matches the name does
		// not count.
		if (hashPredefinedChatRooms == null)
			return false;
		Enumeration hashRoomsEnum = hashPredefinedChatRooms.elements();
		while (hashRoomsEnum.hasMoreElements())
		{
			String chatRoom = (String)hashRoomsEnum.nextElement();
			if(chatRoom.equalsIgnoreCase(name))
				return true;
		}
		return false;
	}

	public void logout()
	{
		// Resets the UI to the logged-out state; the room table keeps its rows, only the user list
		// is emptied.
		loggedIn = false;
		roomTable.setEnabled(false);
		refreshBtn.setEnabled(false);
		enterBtn.setEnabled(false);
    jbtn.setText("Login");
    jbtn.setEnabled(true);
    // A timer with delay 0 was never started, so it is left alone.
    if (timer != null && timer.getDelay()>0)
      timer.stop();
    if (outputTimer != null)
      outputTimer.stop();
    currentListOfUsers.removeAllElements();
    userList.setListData(currentListOfUsers);

	}

	/**
	 * Enables the controls, requests an immediate refresh and starts the periodic one when the
	 * delay is positive. The default room is joined only when not working offline.
	 */
	public void login( boolean isSuccessful)
	{
		// A refused login leaves the launcher logged out, as a refused IRC login does.
		if (!isSuccessful)
		{
			logout();
			return;
		}
		jbtn.setEnabled(true);
		roomTable.setEnabled(true);
		enterBtn.setEnabled(true);
		refreshBtn.setEnabled(true);
		jbtn.setText("Logout");
		System.out.println("login: refreshRooms");
		refreshRooms();
		loggedIn = true;
		if (timer!=null && timer.getDelay()>0)
			timer.start();
		String defaultRoom = GUB.getDefaultRoom();
		if (defaultRoom!=null && !GUB.getGUB().isWorkOffline())
			GUB.getGUB().createChatRoom(defaultRoom);
	}

	/**
	 * Receives the server's room list and replaces the table contents and the user list with it.
	 */
	public class ListOfRoomsCallback implements Callback
	{
		public void call( Result r )
		{
			// The result is assumed to be a RoomListResult; any other type throws
			// ClassCastException.
			RoomListResult rs = (RoomListResult) r;
			// The server sends the rooms and users as lists of names.
			List list = rs.getListOfRooms();
			List users = rs.getListOfUsers();
			// Replace the rooms in the table.
			listOfRooms.removeAllElements();

			// The model is cleared before re-adding, so rooms gone from the server disappear from
			// the table.
			clearChatAndGameRooms();

			for( Iterator ii = list.iterator(); ii.hasNext(); )
			{
				// Each room is passed with its own user list from the result; addRoom filters out
				// names it should not show.
				String rmName = (String) ii.next();

				// add the room together with the users in it
				addRoom(rmName, rs.getRoom(rmName).getListOfUsers() );
			}

			// Create the new list of users in the list window.
			synchronized( currentListOfUsers )
			{
				// Guarded by the same lock as getCurrentUsers, so a copy never sees a half-rebuilt
				// list.
				currentListOfUsers.removeAllElements();
				String userName=null;
				for( Iterator ij = users.iterator(); ij.hasNext(); )
				{
					userName = (String)ij.next();
					currentListOfUsers.addElement( userName );
					// A waited-for user triggers one notification and is dropped, so later
					// refreshes do not repeat it.
					if (waitForUsers.contains(userName))
					{
						createNotificationWindow(userName);
						waitForUsers.remove(userName);
					}
				}
				userName=null;
			}
			// The list is given the Vector itself, so the view reflects the state after this
			// rebuild.
			userList.setListData( currentListOfUsers );
			}
	}
	public Vector getCurrentUsers()
	{
		// Returns a copy made under the lock, so callers can iterate without racing the callback's
		// rebuild.
		Vector cloneOfCurrentUsers = new Vector();
		synchronized( currentListOfUsers )
		{
			for( int ii = 0; ii < currentListOfUsers.size(); ii++)
			{
				cloneOfCurrentUsers.addElement( currentListOfUsers.elementAt(ii));
			}
		}
		return cloneOfCurrentUsers;
	}
	
	public void addWaitingForUser(String user)
	{
		// Keeps the wait list free of duplicates, so a user is notified at most once per request.
		if (!waitForUsers.contains(user))
			waitForUsers.add(user);
	}
	
	public void removeWaitingForUser(String user)
	{
		waitForUsers.remove(user);
	}
	
	protected void createNotificationWindow(String user)
	{
	  // Shows a separate frame with the message in red at twice the label's font size (e.g. 12 to
	  // 24 point), horizontally centred near the top of the screen, and beeps.
	  JLabel msg = new JLabel(user + " is here!!");
	  JFrame userOnlineDialog =
	    new JFrame("User Online Notification for " + user);
	  userOnlineDialog.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);

	  userOnlineDialog.getContentPane().setLayout(new BorderLayout());
	  userOnlineDialog.getContentPane().add(msg, BorderLayout.CENTER);
    Font f = msg.getFont();
    if ( f != null ) {
      msg.setFont( new Font( f.getName(), f.getStyle(), f.getSize()*2));
    }
    msg.setForeground(Color.RED);
	  userOnlineDialog.pack();
	  UIUtils.centerFrame(userOnlineDialog);
	  userOnlineDialog.setLocation(userOnlineDialog.getX(),10);
	  userOnlineDialog.setVisible(true);
	  userOnlineDialog.toFront();
	  Toolkit.getDefaultToolkit().beep();
	}

	public Vector getWaitingForUserList()
	{
		// A copy, so callers cannot change the internal wait list.
		Vector list = new Vector();
		list.addAll(waitForUsers);
		return list;
	}
	
	/**
	 * Skips null names, predefined chat rooms and names without "_". Any other room goes into the
	 * table with its users; then, if the text before the first "_" (e.g. "abc" for "abc_room")
	 * keys a node in chatRooms or gameRooms, a child node is added unless one with that name
	 * already exists ignoring case.
	 */
	private void addRoom(String rmName, List users)
	{
		if (rmName == null)
			return;

		System.out.println("GamePluginLauncher.addRoom: name = " + rmName);

		TreeNode parentNode = null;
		//if public chat room then dont show
		if (isPredefinedChatRoom(rmName))
			return;

		// rooms without a game-specific prefix are not displayed
		int del = rmName.indexOf("_");

		if (del < 0)
		{
			return;
		}
		else
		{
			// The table gets the room even when no tree parent exists for its prefix.
			roomModel.addRoom(rmName);
			addUsersFromRoom(rmName, users);
			String prefix = rmName.substring(0, del);
			// Chat prefixes are tried before game prefixes, so a prefix present in both maps
			// resolves to the chat node.
			parentNode = (TreeNode) chatRooms.get(prefix);
			if (parentNode == null)
				parentNode = (TreeNode) gameRooms.get(prefix);
			if (parentNode == null && getPluginDefForChatRoom(rmName) != null)
				chatRooms.put(prefix, parentNode = new DefaultMutableTreeNode(prefix));
			else if (parentNode == null && getPluginDefForGameRoom(rmName) != null)
				gameRooms.put(prefix, parentNode = new DefaultMutableTreeNode(prefix));
		}

		if (parentNode == null)
			return;

		//ensure players dont create 2 nodes with the same name
		Enumeration enumeration = parentNode.children();
		boolean existingNode = false;
		TreeNode node = null;
		String nodeName = null;

		while (enumeration.hasMoreElements())
		{
			node = (TreeNode) enumeration.nextElement();
			nodeName = (String) ((DefaultMutableTreeNode) node).getUserObject();
			if (nodeName.equalsIgnoreCase(rmName))
			{
				existingNode = true;
				break;
			}
		}
		// The node is created with allowsChildren false, so it is always a leaf.
		if (existingNode == false)
		{
			((DefaultMutableTreeNode) parentNode).add(new DefaultMutableTreeNode(rmName, false));
		}
	}
	
	private void addUsersFromRoom(String room, List users)
	{
		// A room reported without a user list adds no users to the table.
		if (users == null)
			return;

		for (int j = 0; j < users.size(); j++)
		{
			String gameUserName = (String) users.get(j);
			// Names are canonicalised the same way as in the user-list double click before being
			// put in the table.
			String userName = GUB.getGUB().canonicalizeUserName(gameUserName);
			roomModel.addUserToRoom(userName, room);

			userName = null;
		}
	}

	private void clearChatAndGameRooms()
	{
		clearRooms(chatRooms);
		clearRooms(gameRooms);
		roomModel.clear();
	}

	// removes the child nodes of all nodes in the hash and clears the table
	private void clearRooms(Hashtable hash)
	{
		// Empties every prefix node's children and the table model, leaving the prefix nodes
		// themselves in place.
		Enumeration enumeration = hash.elements();
		TreeNode node = null;
		while (enumeration.hasMoreElements())
		{
			node = (TreeNode) enumeration.nextElement();
			((DefaultMutableTreeNode) node).removeAllChildren();
			roomModel.clear();
			node = null;
		}
	}

	/**
	 *  gets the game rooms of the specific game adding the prefix <code>prefix</code>
	 * @return Vector
	 */
	public Vector getGameRooms(String prefix)
	{
		// Offline, the names come from the open game windows rather than the room tree; online
		// they come from gameRooms under the key server prefix plus plugin prefix.
		if (GUB.getGUB().isWorkOffline())
		{
			Vector games = GUB.getGUB().getUI().getGameWindows(GUB.getGUB().getServer().getRoomPrefix() + prefix);
			for (int i=0; i < games.size(); i++)
				games.setElementAt(((String)games.elementAt(i)).substring(prefix.length()+2), i);
			return games;
		}
		else 
			return getRooms(GUB.getGUB().getServer().getRoomPrefix() + prefix, gameRooms);
	}

	public Vector getChatRooms(String prefix)
	{
		// The key is server prefix plus plugin prefix plus "Chat", matching the "Chat_" form used
		// when chat rooms are created.
		return getRooms(GUB.getGUB().getServer().getRoomPrefix() + prefix + "Chat", chatRooms);
	}

	protected Vector getRooms(String prefix, Hashtable hash)
	{
		// Returns the child names with the key and the following separator character stripped,
		// e.g. key "abcChat" and child "abcChat_Lobby" give "Lobby"; an unknown key gives an empty
		// Vector.
		TreeNode parentNode = null;
		parentNode = (TreeNode) hash.get(prefix);
		Vector list = new Vector();
		if (parentNode == null)
			return list;
		Enumeration enumeration = parentNode.children();
		while (enumeration.hasMoreElements())
		{
			TreeNode node = (TreeNode) enumeration.nextElement();
			String nodeName = (String) ((DefaultMutableTreeNode) node).getUserObject();
			list.addElement(nodeName.substring(prefix.length() + 1));
		}
		return list;
	}

	protected String getDefaultRoom(Vector list, String roomPattern)
	{
		// Picks the first unused number from 1, e.g. with "Game1" and "Game2" taken, "Game3"; the
		// check is case-sensitive.
		int num = 1;
		while(list.contains(roomPattern+num))
			num++;
		return roomPattern+num;
	}

	/**
	 *  Retrieves the plugin definition whose room prefix matches the specified game room.
	 * @param gameRoomName String
	 * @return GamePluginDefinition, or null if none matches
	 */
	private GamePluginDefinition getPluginDefForGameRoom(String gameRoomName)
	{
		// Returns the first match in Hashtable enumeration order; requiring "_" after the plugin
		// prefix keeps "ab_x" from matching a plugin whose prefix is "abc".
		Enumeration enumeration = hashGames.elements();
		while(enumeration.hasMoreElements())
		{
			GamePluginDefinition pluginDef = (GamePluginDefinition)enumeration.nextElement();
			if(gameRoomName.startsWith(GUB.getGUB().getServer().getRoomPrefix() + pluginDef.getRoomPrefix() + "_"))
				return pluginDef;
		}
		return null;
	}
	
	/**
	 *  Retrieves the plugin chat room whose room prefix matches the specified chat room.
	 * @param chatRoomName String
	 * @return GamePluginDefinition.GamePluginChatRoom, or null if none matches
	 */
	private GamePluginDefinition.GamePluginChatRoom getPluginDefForChatRoom(String chatRoomName)
	{
		// Same matching as getPluginDefForGameRoom but with "Chat_" after the prefix, so chat and
		// game rooms of one plugin are told apart.
		Enumeration enumeration = hashPluginChatRooms.elements();
		while(enumeration.hasMoreElements())
		{
			GamePluginDefinition.GamePluginChatRoom chatRoomPlugin = (GamePluginDefinition.GamePluginChatRoom)enumeration.nextElement();
			if(chatRoomName.startsWith(GUB.getGUB().getServer().getRoomPrefix() + chatRoomPlugin.getRoomPrefix() + "Chat_"))
				return chatRoomPlugin;
		}
		return null;
	}

	public void createChatRoom(GamePluginDefinition.GamePluginChatRoom plugin)
	{
	  // Does nothing while working offline.
	  if (GUB.getGUB().isWorkOffline()) 
			return;

		Vector list = getChatRooms(plugin.getRoomPrefix());
		// The default name is computed before the empty entry is inserted at index 0, so the blank
		// choice never affects numbering.
		String defaultName = getDefaultRoom(list, "Chat");
		list.insertElementAt("", 0);
		AddGroupDlg dlg = new AddGroupDlg(GUB.getGUB().getUI(), list, "Create/Join Chat Room", "Enter/select chat room to join", defaultName, true);
		String roomName = dlg.getGroupName();
		if(roomName !=null) {
			// Validity is checked on the name without the server room prefix; an empty name is
			// rejected with a message, and a cancelled dialog (null) does nothing.
			if(roomName.length() == 0 || !GUB.getGUB().validRoom(plugin.getRoomPrefix() + "Chat_" + roomName)) {
				JOptionPane.showMessageDialog(this, "I am sorry but " + roomName + " is not a valid room name");
				return;
			}
			GUB.getGUB().createChatRoom( plugin.getRoomPrefix() + "Chat_" + roomName);
		}
	}

	public void createGameRoom(Frame owner, GamePluginDefinition pluginDef)
	{
		// Nothing happens if the plugin cannot be created.
		GamePlugin plugin = pluginDef.createPlugin();
	  if (plugin == null)
	  	return;

		Vector list = getGameRooms(pluginDef.getRoomPrefix());
		String defaultName = getDefaultRoom(list, "Game");
		list.insertElementAt("", 0);
		String suggestedRmName = (String) JOptionPane.showInputDialog(owner, "Enter name of game to create: " + pluginDef.getRoomPrefix(), "New Game", JOptionPane.PLAIN_MESSAGE, null, null, defaultName);
		if(suggestedRmName !=null)
		{
			if((suggestedRmName.equals("")))
			{
				return;
			}
			// Spaces become hyphens, e.g. "my game" becomes "my-game", before the reserved-name
			// and validity checks.
			String gameRoomName = suggestedRmName.replace(' ', '-');
			// check if the users room name is available (reserved for game/chat rooms or not)
			if(isPredefinedChatRoom(GUB.getGUB().getServer().getRoomPrefix() + pluginDef.getRoomPrefix() + "_" + gameRoomName))
			{
				JOptionPane.showMessageDialog(this, gameRoomName + " is a reserved name. Sorry, you can not be used to game in.");
				return;
			}
			if(gameRoomName.length() == 0 || !GUB.getGUB().validRoom(pluginDef.getRoomPrefix() + "_" + gameRoomName))
			{
					JOptionPane.showMessageDialog(this, "I am sorry but " + gameRoomName + " is not a valid room name");
					return;
			}
			// Online, the game is queued under the bare name and the rest is skipped; offline, an
			// existing window for the full room name is brought to front, otherwise the room is
			// started locally and the new game panel gets the full name as its channel.
			if (!GUB.getGUB().isWorkOffline())
			{
				GUB.getGUB().getUI().queueGame(plugin, gameRoomName);
				return;
			}
			if (GUB.getGUB().getUI().doesWindowExist(GUB.getGUB().getServer().getRoomPrefix()+pluginDef.getRoomPrefix()+"_"+gameRoomName))
			{
				GUB.getGUB().getUI().moveWindowToFront(GUB.getGUB().getServer().getRoomPrefix()+pluginDef.getRoomPrefix()+"_"+gameRoomName);
				return;
			}
			GUB.getGUB().getServer().startRoom(GUB.getGUB().getServer().getRoomPrefix()+pluginDef.getRoomPrefix()+"_"+gameRoomName,false);
			GUB.getGUB().getUI().startGame(plugin, gameRoomName, true).getGamePanel().setChannelName(GUB.getGUB().getServer().getRoomPrefix()+pluginDef.getRoomPrefix()+"_"+gameRoomName);
		}
	}

	public void showLogin()
	{
		// Posts the prompt to the event queue instead of running it in the caller's thread.
		SwingUtilities.invokeLater(new Runnable()
		{
			public void run() {promptForLogin();}
		});
	}
	/**
	 * Toggles: logged out, it shows the login dialog; logged in, it logs out.
	 */
	protected final void promptForLogin() {
		if( !loggedIn )
		{
			LoginDialog dialog = new LoginDialog(GUB.getGUB().getUI());
			if (!dialog.wasCancelled())
			{
				int mode;
				if (dialog.offlineMode())
					mode = 2; // offline
				else if (dialog.pbemMode())
					mode = 3; // play by e-mail
				else
					mode = 1; // online

				GUB.setMode(mode);
				if (mode==3)
				{
					// Play-by-e-mail always uses this fixed single-user server configuration
					// instead of one chosen in the dialog.
					ServerConfiguration cfg = new ServerConfiguration("pbem", "Single User Server", "https://www.games.example");
					// The button is disabled during login to block repeat clicks and re-enabled
					// only when login fails.
					jbtn.setEnabled(false);
					boolean result = GUB.getGUB().login( cfg, dialog.getUserName(), dialog.getPassword(), dialog.getRealName());
					if (!result)
						jbtn.setEnabled(true);
				}
				else if (GUB.getGUB().isWorkOffline())
				{
					// Only offline mode sets loggedIn here; in the other modes it is true
					// afterwards only if login() has already run by the time GUB's login returns.
					GUB.getGUB().setServer(new PBEMServer(new ServerConfiguration("pbem", "Single User Server", "https://www.games.example")));
					// No account is asked offline, so it plays as a demo account.
					GUB.getGUB().setDemoUser(true);
					loggedIn = true;
				}
				else
				{
					jbtn.setEnabled(false);
					boolean result = GUB.getGUB().login( dialog.getServerConfiguration(), dialog.getUserName(), dialog.getPassword(), dialog.getRealName());
					if (!result)
						jbtn.setEnabled(true);
				}
				
				if (loggedIn)
				{
					roomTable.setEnabled(true);
					enterBtn.setEnabled(true);
					jbtn.setText("Logout");
				}
			} // if not cancelled
		}
		else
		{
			// Online logout is left to GUB; offline there is no server session, so the UI is reset
			// here.
			if (!GUB.getGUB().isWorkOffline())
			{
				GUB.getGUB().logout();
			}
			else
			{
				loggedIn = false;
				roomTable.setEnabled(false);
				enterBtn.setEnabled(false);
				jbtn.setText("Login");
			}
		}
	}

	public void actionPerformed(ActionEvent e)
	{
		// Dispatches on the command string set on each button and on the synthetic refresh and
		// launch events.
		if ( e.getActionCommand().equals(ACTION_LAUNCH) )
		{
			// Nothing is launched without a selected row.
			if (roomTable.getSelectedRow()<0)
				return;
			String selectedRoom = roomModel.getRoom(roomTable.getSelectedRow());

			//if its a public room then join it else the corresponding game
			if (isPredefinedChatRoom(selectedRoom))
			{
				// Predefined rooms are joined as plain chat rooms, never while offline.
				if (GUB.getGUB().isWorkOffline())
					return;
				GUB.getGUB().createChatRoom( selectedRoom);
			}
			else
			{
				//if a Plugin Chat room
				if(getPluginDefForChatRoom(selectedRoom) != null)
				{
					// Plugin chat rooms are joined under their full name.
					GUB.getGUB().createChatRoom( selectedRoom);
				}
				else if(getPluginDefForGameRoom(selectedRoom) != null)		//if a game room
				{
					// The game is queued under the part of the name after its first "_".
					GamePlugin plugin = getPluginDefForGameRoom(selectedRoom).createPlugin();
					GUB.getGUB().getUI().queueGame(plugin, selectedRoom.substring(selectedRoom.indexOf("_") + 1));
					return;
				}
			}
		}
		else if ( e.getActionCommand().equals(ACTION_LOGIN_LOGOUT) )
		{
			promptForLogin();
		}
		else if ( e.getActionCommand().equals(ACTION_REFRESH) )
		{
			// Refreshes are ignored while logged out or offline, so timer ticks then do nothing.
			if (!loggedIn)
				return;
			if (GUB.getGUB().isWorkOffline())
				return;

			GUB.getGUB().listChatRooms( new ListOfRoomsCallback());
		}
	}

	// triggers the launch of the game/chat room on a double-click in the table
	class TableMouseHandler extends MouseAdapter implements Serializable
	{
	  /**
	   * A double click selects the row under the pointer and then launches; a click below the last
	   * row launches whatever row is already selected.
	   */
	  public void mouseClicked(MouseEvent e)
	  {
	  	if (e.getSource() != roomTable)
	  		return;
	  	
	  	if (e.getClickCount() > 1) {
	  		int row = roomTable.rowAtPoint(e.getPoint());
	  		if (row >= 0)
	  			roomTable.setRowSelectionInterval(row, row);
	  		actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, ACTION_LAUNCH));
	  	}
	  }
	}


  /**
   * Sets this launcher as GUB's current frame on activation and clears it on closing, doing
   * nothing while GUB or its UI is null.
   */
  protected class LauncherMonitor extends InternalFrameAdapter {
    // Monitor this window to keep track of which is currently the
    // active window.
    public void internalFrameActivated(InternalFrameEvent e) {
      if ( GUB.getGUB() == null )
        return;
      if ( GUB.getGUB().getUI() == null )
        return;
      GUB.getGUB().getUI().setCurrentFrame( GamePluginLauncher.this );
    }

    // Monitor this window to keep track of which is currently the
    // active window.
    public void internalFrameClosing(InternalFrameEvent e) {
      if ( GUB.getGUB() == null )
        return;
      if ( GUB.getGUB().getUI() == null )
        return;
      GUB.getGUB().getUI().setCurrentFrame( null );
    }
  }

}
