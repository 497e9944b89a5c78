/*
 * Internal desktop window that holds one ChatPanel and remembers its bounds in user-info
 * properties under "rect:" plus its title, or "rect:default" when it has no title. Bounds are
 * restored when the frame is built and saved when it closes with a room attached. ChatFrameMonitor
 * keeps the main UI in step: activation makes this the current frame and puts the panel's menu
 * into the menu bar, deactivation takes it out again, and closing closes the room and removes the
 * frame from the desktop.
 */
package gub;

import java.awt.BorderLayout;
import java.awt.Rectangle;

import javax.swing.JMenuBar;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;
import javax.swing.event.InternalFrameListener;

import pd.pfranz.ui.frame.GenericInternalFrame;

public class ChatInternalFrame extends GenericInternalFrame
       implements ChatFrame
{ String title;
  ChatPanel panel;
  public ChatInternalFrame(){
    // With no title, bounds are stored and read under "rect:default".
    this(null,new ChatPanel.Configuration(true,false,false));
  }
  public ChatInternalFrame(String title,ChatPanel.Configuration config)
  { this.title = title;
    panel = createChatPanel(config);
    getContentPane().setLayout(new BorderLayout());
    getContentPane().add(panel,BorderLayout.CENTER);
    setIconifiable(true);
    setMaximizable(true);
    setResizable(true);
    setClosable(true);
    // restorePosition reads title, so title must be set before this call.
    restorePosition();
    setDefaultCloseOperation(DISPOSE_ON_CLOSE);

    InternalFrameListener l = createInternalFrameListener();
    if (l!=null) addInternalFrameListener(l);
  }
  public ChatPanel getChatPanel() { return panel; }
  protected ChatPanel createChatPanel(ChatPanel.Configuration config)
    { return new ChatPanel(this,config); }
  protected InternalFrameListener createInternalFrameListener()
    { return new ChatFrameMonitor(); }
  public void requestFocusForCommandLine(){
    requestFocus();
    getChatPanel().requestFocusForCommandLine();
  }

  public void restorePosition()
  { GUBUI ui = GUB.getGUB().getUI();

    // Default size
    Rectangle defaultRC = new Rectangle(getLocation().x,getLocation().y,
      ui.getBounds().width*8/10
        ,ui.getBounds().height*8/10);

    if(GUB.getDefaultRoom().equals(title)
      && GUB.getUserInfoPropRectangle("rect:"+title,null)==null
    ) {
      // No saved bounds for the default room yet: fill the desktop
      // below the launcher.
      int height = ui.getLauncher().getBounds().y + ui.getLauncher().getBounds().height;
      // Example: a launcher at y 10 and 90 high gives height 100, so the frame starts at y 102,
      // spans the desktop's width and is the desktop height minus 98 tall.
      defaultRC = new Rectangle(0, height+2, ui.getDesktop().getBounds().width, ui.getDesktop().getBounds().height+2 - height);
    }

    setBounds(GUB.getUserInfoPropRectangle
      (title == null
        ? "rect:default"
        : "rect:"+title,
       defaultRC
      )
    );
  }
  public void savePosition()
  { Rectangle r = getBounds();
    GUB.setUserInfoProp
      ( title == null
        ? "rect:default"
        : "rect:"+title,
        r
      );
  }
  public void close(ChatPanel cp)
    { close(); }

  protected class ChatFrameMonitor extends InternalFrameAdapter{
    public void internalFrameActivated(InternalFrameEvent e){
      GUB.getGUB().getUI().setCurrentFrame(ChatInternalFrame.this);
      JMenuBar menu = GUB.getGUB().getUI().getUIMenuBar();
      // The chat menu goes in at index 2 on every activation and is removed on deactivation, so
      // the bar holds at most one copy of it.
      menu.add(getChatPanel().getMenu(),2);
      GUB.getGUB().getUI().setJMenuBar(menu);
      getChatPanel().requestFocusForCommandLine();
    }
    public void internalFrameDeactivated(InternalFrameEvent f){
      JMenuBar menu = GUB.getGUB().getUI().getJMenuBar();
      // A panel with no menu leaves the bar untouched.
      if (getChatPanel().getMenu()!=null) {
        menu.remove(getChatPanel().getMenu());
        GUB.getGUB().getUI().setJMenuBar(menu);
      }
    }
    public void internalFrameClosing(InternalFrameEvent e){
      // Bounds are saved and the room closed only when a room is attached; the frame is taken off
      // the desktop in either case.
      if (getChatPanel().getRoom()!=null) {
        savePosition();
        getChatPanel().getRoom().close();
      }
      GUB.getGUB().getUI().setCurrentFrame(null);
      GUB.getGUB().getUI().removeFromDesktop(ChatInternalFrame.this);
    }
  }
  /**
   * Counts as active only when this frame is active and the main UI window is too; if asking the
   * UI throws, the frame is treated as active.
   */
  public boolean isActiveWindow() {
    if (super.isActiveWindow()) {
      try { if (GUB.getGUB().getUI().isActiveWindow()) return true;
      }catch(Throwable t) { return true; }
    }
    return false;
  }
}
