/*
 * Hosts several chat rooms as tabs inside one internal frame of the desktop, with a "Close Tab"
 * button above the tabs. Rooms are added through addChatRoom, which builds each panel with
 * createChatPanel. Tab changes reach stateChanged, which keeps currentPanel, the frame title and
 * the shared application menu bar in step with the selected tab. ChatFrameMonitor moves the
 * selected panel's menu into or out of that menu bar as the frame gains or loses focus, and closes
 * every room when the frame is closed.
 */
package gub;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.WindowConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;
import javax.swing.event.InternalFrameListener;

import pd.pfranz.ui.frame.GenericInternalFrame;

/**
 *
 * A chat frame that contains multiple tabbed chats 
 *
 */
public class MultiChatInternalFrame 
	extends GenericInternalFrame 
	implements MultiChatFrame, ChangeListener
	{
	/**
	 * Set to null once getTabbedPane hands the pane away; every method that touches it checks for
	 * null first and then does nothing.
	 */
	JTabbedPane roomTab;
	/**
	 * Cache of the selected tab's panel, cleared on each tab change and refilled lazily by
	 * getChatPanel.
	 */
	ChatPanel currentPanel; // current chat panel 

	String titleName;
	Vector menus = new Vector ();


	public MultiChatInternalFrame (String theTitleName) {
		this (theTitleName, new JTabbedPane());
		}

	public MultiChatInternalFrame (String theTitleName, JTabbedPane jtp) {

		titleName = theTitleName;

		JPanel bottom = new JPanel (new FlowLayout (FlowLayout.LEFT));

		JButton close = new JButton ("Close Tab");
		// Closes the selected room through GUB by its channel name instead of removing the tab
		// here.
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

		setIconifiable (true);
		setMaximizable (true);
		setResizable (true);
		setClosable (false);

		restorePosition ();
        setDefaultCloseOperation (WindowConstants.HIDE_ON_CLOSE);

        InternalFrameListener internalFrameListener = createInternalFrameListener ();
        if (internalFrameListener != null)
            this.addInternalFrameListener (internalFrameListener);

		} // end constructor

	/**
	 * Gives the tab pane to the caller and detaches it from this frame, so later addChatRoom,
	 * close and stateChanged calls return at once; with b true this frame also stops reacting to
	 * its tab changes.
	 */
	public JTabbedPane getTabbedPane (boolean b) {
		if (b)
			roomTab.removeChangeListener (this);
		JTabbedPane temp = roomTab;
		roomTab = null;
		return temp;
		}

	public void setChatPanel (ChatPanel cp) {
		currentPanel = cp;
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
		// The tab count before adding is the new tab's index, e.g. with two tabs open the new one
		// lands at index 2.
		int tabNum = roomTab.getTabCount ();
		// createChatPanel runs before addTab, so the previous panel's menu is already removed and
		// currentPanel already points at the new panel when the pane fires its change event.
		roomTab.addTab (channelName, createChatPanel (config));
		if (select)
			roomTab.setSelectedIndex (tabNum);
        else {
            stateChanged (new ChangeEvent (roomTab));
            // swap the colours to highlight the unselected tab
            Color bgcolor = new Color (roomTab.getForegroundAt (tabNum).getRGB ());
            Color fgcolor = new Color (roomTab.getBackgroundAt (tabNum).getRGB ());
            roomTab.setForegroundAt (tabNum, fgcolor);
            roomTab.setBackgroundAt (tabNum, bgcolor);
        }
		}
		
	/**
	 * The outgoing panel's menu is removed before currentPanel is reset; with no tab selected the
	 * frame falls back to its own title and no panel menu is shown.
	 */
	public void stateChanged (ChangeEvent e) {
		if (roomTab == null)
			return;
		JMenuBar mb = GUB.getGUB ().getUI ().getJMenuBar ();
		if (currentPanel != null)
			mb.remove (currentPanel.getMenu ());
		currentPanel = null;
		int idx = roomTab.getSelectedIndex ();
		if (idx < 0) {
			setTitle (titleName);
			GUB.getGUB ().getUI ().setJMenuBar (mb);
			return;
			}
		setTitle (roomTab.getTitleAt (idx));
		// restore the normal colours of the selected tab
		roomTab.setForegroundAt (idx, new Color (roomTab.getForeground ().getRGB ()));
		roomTab.setBackgroundAt (idx, new Color (roomTab.getBackground ().getRGB ()));
		// The cast holds for tabs added by addChatRoom, whose components always come from
		// createChatPanel.
		currentPanel = (ChatPanel) roomTab.getComponentAt (roomTab.getSelectedIndex ());		
		// Inserted at position 2 of the shared menu bar, the same slot ChatFrameMonitor uses on
		// activation.
		mb.add (currentPanel.getMenu (), 2);
		GUB.getGUB ().getUI ().setJMenuBar (mb);
		}

	public ChatPanel getChatPanel () {
		if (currentPanel == null) {
			if (roomTab == null)
				return null;
			if (roomTab.getSelectedIndex () < 0)
				return null;
			// Fills the cache from the selected tab when stateChanged has not yet done so; returns
			// null when there is no pane or no selection.
			currentPanel = (ChatPanel) roomTab.getComponentAt (roomTab.getSelectedIndex ());
			}
		return currentPanel;
		}

	public void updateChatPanelName (ChatPanel cp, String name) {
		if (roomTab == null)
			return;
		for (int i = 0; i < roomTab.getTabCount (); i++) {
			// Matches by identity and retitles every tab holding this panel.
			if (roomTab.getComponentAt (i) == cp)
				roomTab.setTitleAt (i, name);
			}
		}

	protected ChatPanel createChatPanel (ChatPanel.Configuration config) {
		MultiChatPanel cp = new MultiChatPanel (this, config);
		JMenuBar mb = GUB.getGUB ().getUI ().getJMenuBar ();
		if (currentPanel != null) {
			mb.remove (currentPanel.getMenu ());
			}
		currentPanel = cp;
		return cp;
		}

    protected InternalFrameListener createInternalFrameListener () {
        return new ChatFrameMonitor();
    }

	public void requestFocusForCommandLine () {
		requestFocus ();
		getChatPanel ().requestFocusForCommandLine ();
		}

	public void restorePosition () { 
		GUBUI ui = GUB.getGUB ().getUI ();
		// Fallback size is 80% of the application window at the frame's current location, e.g. a
		// 1000x800 window gives 800x640.
		Rectangle rect = new Rectangle (getLocation ().x, getLocation ().y, ui.getBounds ().width*8/10, ui.getBounds ().height*8/10);
		// Only the default room with no saved bounds fills the desktop below the launcher: two
		// pixels under its bottom edge, with the height shrunk by the same offset.
		if (GUB.getDefaultRoom ().equals (titleName) && GUB.getUserInfoPropRectangle ("rect:" + titleName, null) == null) {
			int y = ui.getLauncher ().getBounds ().height + ui.getLauncher ().getBounds ().y;
			rect = new Rectangle (
				0, 
				y + 2,
				ui.getDesktop ().getBounds ().width,
				ui.getDesktop ().getBounds ().height - 2 - y);
			}
		setBounds (GUB.getUserInfoPropRectangle (title == null ? "rect:default" : "rect:" + titleName, rect));
		}

	public void savePosition () {
		// Bounds are saved under "rect:" plus the frame name, the key restorePosition reads back.
		GUB.setUserInfoProp (titleName == null ? "rect:default" : "rect:" + titleName, getBounds ());
		}

	public void close (ChatPanel cp) {
		if (roomTab == null)
			return;
		// need to find the tab
		for (int i = 0; i < roomTab.getTabCount (); i++) {
			// Tabs are matched by title against the panel's channel name, and only the first match
			// is removed.
			if (cp.getChannelName ().equals (roomTab.getTitleAt (i))) {
				roomTab.remove (i);
				return;
				}
			}
		}

    /**
     * Keeps the shared menu bar and the UI's current frame in step with this frame's focus and
     * lifetime.
     */
    protected class ChatFrameMonitor extends InternalFrameAdapter {
    	
		public void internalFrameActivated (InternalFrameEvent e) {
			GUB.getGUB ().getUI ().setCurrentFrame (MultiChatInternalFrame.this);
			JMenuBar menuBar = GUB.getGUB ().getUI ().getUIMenuBar ();
			if (getChatPanel() != null)
			    menuBar.add (getChatPanel ().getMenu (), 2);
			GUB.getGUB ().getUI ().setJMenuBar (menuBar);
			}

		public void internalFrameDeactivated (InternalFrameEvent e) {
			JMenuBar menuBar = GUB.getGUB ().getUI ().getJMenuBar ();
			if (getChatPanel () != null && getChatPanel ().getMenu() != null) {
				menuBar.remove (getChatPanel ().getMenu ());
				GUB.getGUB ().getUI ().setJMenuBar (menuBar);
				}
			}
		
		public void internalFrameClosing (InternalFrameEvent e) {
			// Saves the bounds and closes each room by tab title only when the selected panel has
			// a room; the frame is taken off the desktop either way.
			if (getChatPanel ().getRoom () != null) {
				savePosition ();
				if (roomTab != null)
					for (int i = 0; i < roomTab.getTabCount (); i++) {
						GUB.getGUB ().closeRoom (roomTab.getTitleAt (i));
						}
				}
			
            GUB.getGUB().getUI().setCurrentFrame(null);
            GUB.getGUB().getUI().removeFromDesktop(MultiChatInternalFrame.this);
			}
        }
	}
