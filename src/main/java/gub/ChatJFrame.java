/*
 * Hosts a ChatPanel in a resizable frame and keeps the frame's bounds in user properties under a
 * key built from the title. The constructor builds the panel, restores the bounds and attaches a
 * window monitor. It then fills the menu bar with the panel's menu first and, in some cases, a
 * Game menu. The inner monitor keeps the UI's current frame in step with activation and moves the
 * panel's menu when the global menu is in use. On closing it saves the bounds, closes the room and
 * removes the frame from the desktop.
 */
package gub;

import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;

import pd.pfranz.ui.frame.GenericJFrame;

public class ChatJFrame
  extends GenericJFrame
  implements ChatFrame
{
  ChatPanel panel;
  String title;
  
  public ChatJFrame()
  {
    this(null, new ChatPanel.Configuration(true, false, false));
  }
  
  public ChatJFrame(String title, ChatPanel.Configuration config)
  {
    // createChatPanel runs before title is assigned, so an override of it sees a null title field.
    panel = createChatPanel(config);
    this.title = title;
    getContentPane().setLayout(new java.awt.BorderLayout());
    getContentPane().add(panel, 
      "Center");
    setResizable(true);
    setJMenuBar(new JMenuBar());
    // Must come after the title is set, because the bounds key is derived from it.
    restorePosition();
    // 2 is WindowConstants.DISPOSE_ON_CLOSE.
    setDefaultCloseOperation(2);
    
    WindowListener w = createWindowListener();
    if (w != null) {
      addWindowListener(w);
    }
    // Runs after the setJMenuBar call above, so initMenuBar always finds a non-null bar to insert
    // into.
    initMenuBar();
    // The Game menu is added only when the configuration is not a game interface, the nick list is
    // shown and no global menu is used.
    if ((!config.gameIntfc) && (!config.hideNickList) && (!GUBUI.globalMenu()))
    {
      JMenuBar men = getJMenuBar();
      JMenu menGame = new JMenu("Game");
      JMenuItem menGameStart = new JMenuItem("Start New Game");
      menGameStart.setToolTipText("Start a new game");
      menGameStart.setActionCommand("ACTION_NEW_GAME");
      menGameStart.addActionListener(GUB.getGUB().getUI()
        .getGUBMenuBar());
      menGameStart.setMnemonic('N');
      menGame.setMnemonic('G');
      menGame.add(menGameStart);
      men.add(menGame);
      setJMenuBar(men);
    }
  }
  
  protected void initMenuBar()
  {
    JMenuBar menuBar = getJMenuBar();
    // Index 0 puts the panel's menu ahead of the Game menu that the constructor appends later.
    menuBar.add(getChatPanel().getMenu(), 0);
    setJMenuBar(menuBar);
  }
  
  public ChatPanel getChatPanel()
  {
    return panel;
  }
  
  protected ChatPanel createChatPanel(ChatPanel.Configuration config)
  {
    return new ChatPanel(this, config);
  }
  

  protected WindowListener createWindowListener()
  {
    return new ChatFrameMonitor();
  }
  
  public void requestFocusForCommandLine()
  {
    requestFocus();
    getChatPanel().requestFocusForCommandLine();
  }
  
  public void restorePosition() {
    // Default bounds: centered, three quarters of the screen size
    java.awt.Dimension size = Toolkit.getDefaultToolkit().getScreenSize();
    // Example: a 1920x1080 screen gives a 1440x810 rectangle at (240, 135), which is passed with
    // the key to getUserInfoPropRectangle.
    int width = size.width * 3 / 4;int height = size.height * 3 / 4;
    GUB.getGUB().getUI();
    java.awt.Rectangle screen = new java.awt.Rectangle(size.width / 2 - width / 2, 
      size.height / 2 - height / 2, width, height);
    setBounds(GUB.getUserInfoPropRectangle(
      "rect:" + (
      this.title == null ? "default" : this.title), 
      screen));
  }
  
  public void savePosition()
  {
    GUB.setUserInfoProp(
      "rect:" + (
      title == null ? "default" : title), 
      getBounds());
  }
  
  public void close(ChatPanel panel)
  {
    close();
  }
  

  protected class ChatFrameMonitor
    extends WindowAdapter
  {
    protected ChatFrameMonitor()
    {
      super();
    }
    
    public void windowActivated(WindowEvent e)
    {
      GUB.getGUB().getUI().setCurrentFrame(ChatJFrame.this);
      if (GUBUI.globalMenu())
      {

        GUB.getGUB().getUI().getUIMenuBar().add(
          getChatPanel().getMenu(), 2);
      }
    }
    
    public void windowDeactivated(WindowEvent e)
    {
      // Does nothing unless the global menu is in use, the same condition under which
      // windowActivated added the menu.
      if (GUBUI.globalMenu()) {
        JMenuBar menuBar = getJMenuBar();
        if (getChatPanel().getMenu() != null) {
          GUB.getGUB().getUI().getUIMenuBar().remove(getChatPanel().getMenu());
          setJMenuBar(menuBar);
        }
      }
    }
    
    public void windowClosing(WindowEvent e)
    {
      // Bounds are saved only for frames that have a room, and they are saved before the room is
      // closed.
      if (getChatPanel().getRoom() != null) {
        savePosition();
        getChatPanel().getRoom().close();
      }
      GUB.getGUB().getUI().setCurrentFrame(null);
      GUB.getGUB().getUI().removeFromDesktop(ChatJFrame.this);
    }
  }
}
