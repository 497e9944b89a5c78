/*
 * Hosts several chat rooms as tabs inside one top-level window, with a "Close Tab" button above
 * the tabs. Unlike the internal-frame variant, each tab owns its own menu bar: createChatPanel
 * builds one per panel and appends it to menus, and stateChanged installs the bar at the selected
 * index. Tabs are only appended by addChatRoom and only removed by close, which also drops the
 * matching menu bar, so tab i and menus element i stay paired. ChatFrameMonitor touches the shared
 * application menu bar only when GUBUI.globalMenu() is on.
 */
package gub;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.WindowConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import pd.pfranz.ui.frame.GenericJFrame;

/**
 *
 * A chat frame that contains multiple tabbed chats 
 *
 */
public class MultiChatJFrame 
	extends GenericJFrame
	implements MultiChatFrame, ChangeListener
	{
	/**
	 * Set to null once getTabbedPane hands the pane away; the methods that use it then return
	 * without doing anything.
	 */
	JTabbedPane roomTab;
	ChatPanel currentPanel; // current chat panel 

	String title;
	/**
	 * One JMenuBar per tab, in tab order.
	 */
	Vector menus = new Vector ();


	public MultiChatJFrame (String theTitle) {
		this (theTitle, new JTabbedPane());
		}

	public MultiChatJFrame (String theTitle, JTabbedPane jtp) {

		title = theTitle;

		JPanel bottom = new JPanel (new FlowLayout (FlowLayout.LEFT));

		JButton close = new JButton ("Close Tab");
		// Closes the selected room through GUB by its channel name rather than touching the tab
		// directly.
		close.addActionListener (new ActionListener () {
				public void actionPerformed (ActionEvent e) {
					if (getChatPanel () != null) {
						String channelName = getChatPanel ().getChannelName ();
						GUB.getGUB ().closeRoom (channelName);
						}
					}
				});
		bottom.add (close);

		roomTab = jtp;
		roomTab.addChangeListener (this);

        getContentPane ().setLayout (new BorderLayout ());
		getContentPane ().add (bottom, "North");
        getContentPane ().add (roomTab, "Center");

		setResizable (true);
		restorePosition ();
        setDefaultCloseOperation (WindowConstants.HIDE_ON_CLOSE);

        WindowListener windowListener = createWindowListener ();
        if (windowListener != null)
            this.addWindowListener (windowListener);

		} // end constructor

	public void setChatPanel (ChatPanel cp) {
		currentPanel = cp;
		}

	/**
	 * Detaches the tab pane and hands it to the caller; with b true the change listener is removed
	 * too, so this frame stops swapping titles and menu bars.
	 */
	public JTabbedPane getTabbedPane (boolean b) {
		if (b)
			roomTab.removeChangeListener (this);
		JTabbedPane temp = roomTab;
		roomTab = null;
		return temp;
		}

	public void addChatRoom (String channelName) {
		addChatRoom (channelName, new ChatPanel.Configuration (true, false, false));
		}

	public void addChatRoom (String channelName, ChatPanel.Configuration config) {
		addChatRoom (channelName, config, true);
		}

	public void addChatRoom (String channelName, ChatPanel.Configuration config, boolean select) {
		if (roomTab == null)
			return;
		// Count before adding equals the new tab's index, e.g. three tabs give index 3.
		int tabNum = roomTab.getTabCount ();
		// createChatPanel appends the menu bar before addTab fires the change event for a first
		// tab, so menus.elementAt(0) already exists when stateChanged reads it.
		roomTab.addTab (channelName, createChatPanel (config));
		if (select)
			roomTab.setSelectedIndex (tabNum);
        else {
            // swap the colours to highlight the unselected tab
            Color bgcolor = new Color (roomTab.getForegroundAt (tabNum).getRGB ());
            Color fgcolor = new Color (roomTab.getBackgroundAt (tabNum).getRGB ());
            roomTab.setForegroundAt (tabNum, fgcolor);
            roomTab.setBackgroundAt (tabNum, bgcolor);
            currentPanel = null;
        }
		}

	public void updateChatPanelName (ChatPanel cp, String name) {
		if (roomTab == null)
			return;
		for (int i = 0; i < roomTab.getTabCount (); i++) {
			// Retitles by identity, so renaming a panel never touches another tab that shares its
			// name.
			if (roomTab.getComponentAt (i) == cp)
				roomTab.setTitleAt (i, name);
			}
		}
		
	public void stateChanged (ChangeEvent e) {
		if (roomTab == null)
			return;
		// With no selection only the base title is restored; the menu bar of the last selected tab
		// stays installed.
		currentPanel = null;
		int idx = roomTab.getSelectedIndex ();
		if (idx < 0) {
			setTitle (title);
			return;
			}
		setTitle (roomTab.getTitleAt (idx));
		// restore the normal colours of the selected tab
		roomTab.setForegroundAt (idx, new Color (roomTab.getForeground ().getRGB ()));
		roomTab.setBackgroundAt (idx, new Color (roomTab.getBackground ().getRGB ()));
		currentPanel = (ChatPanel) roomTab.getComponentAt (roomTab.getSelectedIndex ());
		// Relies on menus being index-aligned with the tabs.
		setJMenuBar ((JMenuBar) menus.elementAt (roomTab.getSelectedIndex ()));
		}

	public ChatPanel getChatPanel () {
		if (currentPanel == null) {
			if (roomTab == null)
				return null;
			if (roomTab.getSelectedIndex () < 0)
				return null;
			// Lazily fills the cache from the selected tab, or returns null with no pane or no
			// selection.
			currentPanel = (ChatPanel) roomTab.getComponentAt (roomTab.getSelectedIndex ());
			}
		return currentPanel;
		}

	protected ChatPanel createChatPanel (ChatPanel.Configuration config) {
		ChatPanel cp = new MultiChatPanel (this, config);
        JMenuBar mb = new JMenuBar ();
		mb.add (cp.getMenu (), 0);
        // The "Game" menu is added only for ordinary chat panels that show the nick list and only
        // when there is no global menu.
        if (!config.gameIntfc && !config.hideNickList && !GUBUI.globalMenu ()) {
	        JMenu menu = new JMenu ("Game");
        	JMenuItem game = new JMenuItem ("Start New Game");
        	game.setToolTipText ("Start a new game");
        	game.setActionCommand ("ACTION_NEW_GAME");
        	// The item's action command is handled by the UI's GUB menu bar listener.
        	game.addActionListener (GUB.getGUB ().getUI ().getGUBMenuBar ());
        	game.setMnemonic ('N');
        	menu.setMnemonic ('G');
        	menu.add (game);
        	mb.add (menu);
        	}
    	currentPanel = cp;
		menus.addElement (mb);
		return cp;
		}

    protected WindowListener createWindowListener () {
        return new ChatFrameMonitor();
    }

	public void requestFocusForCommandLine () {
		requestFocus ();
		getChatPanel ().requestFocusForCommandLine ();
		}

	public void restorePosition () { 
		Dimension theScreen = Toolkit.getDefaultToolkit ().getScreenSize ();
		// Fallback bounds are 3/4 of the screen, centred: on 1920x1080 that is 1440x810 at (240,
		// 135).
		int theWidth = theScreen.width * 3 / 4;
		int theHeight = theScreen.height * 3 / 4;
		GUB.getGUB ().getUI ();
		Rectangle rect = new Rectangle ((theScreen.width/2) - (theWidth/2), (theScreen.height/2) - (theHeight/2), theWidth, theHeight);
		setBounds (GUB.getUserInfoPropRectangle (title == null ? "rect:default" : "rect:" + title, rect));
		}

	public void savePosition () {
		// Stored under the same key restorePosition reads.
		GUB.setUserInfoProp (title == null ? "rect:default" : "rect:" + title, getBounds ());
		}

	public void close (ChatPanel cp) {
		if (roomTab == null)
			return;
		// need to find the tab
		for (int i = 0; i < roomTab.getTabCount (); i++) {
			if (cp.getChannelName ().equals (roomTab.getTitleAt (i))) {
				// Removes the menu bar at the same index so menus stays paired with the tabs.
				menus.removeElementAt (i);
				roomTab.remove (i);
				return;
				}
			}
		}

    protected class ChatFrameMonitor extends WindowAdapter {

		public void windowActivated (WindowEvent e) {
			GUB.getGUB ().getUI ().setCurrentFrame (MultiChatJFrame.this);
			// With a global menu the panel's menu goes into the shared bar at slot 2; otherwise
			// each tab's own bar is used.
			if (GUBUI.globalMenu () && getChatPanel () != null) 
			    GUB.getGUB ().getUI ().getUIMenuBar ().add (getChatPanel ().getMenu (), 2);
			}

		public void windowDeactivated (WindowEvent e) {
			if (GUBUI.globalMenu ()) {
				JMenuBar menuBar = getJMenuBar ();
				if (getChatPanel () != null && getChatPanel ().getMenu() != null) {
					GUB.getGUB ().getUI ().getUIMenuBar ().remove (getChatPanel ().getMenu ());
					setJMenuBar (menuBar);
					}
				}
			}
		
		public void windowClosing (WindowEvent e) {
			// Rooms are closed only when a panel with a room is selected; the window is removed
			// from the desktop in every case.
			if (getChatPanel () != null &&  getChatPanel ().getRoom () != null) {
				savePosition ();
				if (roomTab != null)
					for (int i = 0; i < roomTab.getTabCount (); i++) {
						GUB.getGUB ().closeRoom (roomTab.getTitleAt (i));
						}
				}
			
            GUB.getGUB().getUI().setCurrentFrame(null);
            GUB.getGUB().getUI().removeFromDesktop(MultiChatJFrame.this);
			}
        }
	}
