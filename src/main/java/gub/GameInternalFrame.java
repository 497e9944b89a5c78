/*
 * Hosts one game's panel in an internal frame of the main window, with the panel built by the
 * game's plugin. A listener splices the board's menu and mode menu into the shared main menu bar
 * while the frame is active and takes them out again on deactivation. Closing goes through a
 * confirmation in the listener and then close(), which offers to save an unsaved recording, stops
 * autosave, closes floating windows and unregisters the game controller before the superclass
 * closes the frame.
 */
package gub;

import gub.board.GameChatFrame;
import gub.plugins.game.GamePlugin;

import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.JInternalFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.event.InternalFrameEvent;
import javax.swing.event.InternalFrameListener;

public class GameInternalFrame extends ChatInternalFrame implements GameFrame {
  /**
   * Set on the first close() call, before any dialog, so later calls skip the save prompt and
   * cleanup and go straight to the superclass close.
   */
  boolean processedClose;
  public GameInternalFrame(String title, GamePlugin plugin) {
    super(title, new GamePanel.Configuration(plugin));
    // The frame's close button does nothing by itself; closing only happens through the listener's
    // internalFrameClosing, which can ask for confirmation first.
    setDefaultCloseOperation(JInternalFrame.DO_NOTHING_ON_CLOSE);
  }
  
  protected InternalFrameListener createInternalFrameListener() { return new GameFrameMonitor(); }
  
  protected ChatPanel createChatPanel(ChatPanel.Configuration configuration){
    // The plugin carried in the configuration builds the panel; a configuration of any other type
    // would fail the cast.
    return ((GamePanel.Configuration) configuration).plugin.createGamePanel(this, (GamePanel.Configuration) configuration); 
  }
  
  public GamePanel getGamePanel() {
    return (GamePanel)panel;
  }
  public void message(String msg) { getGamePanel().message(msg); }
  public void message(String title, String msg) { getGamePanel().message(title, msg); }
  public void message(int type, String title, String msg) { getGamePanel().message(type, title, msg); }

  public GameChatFrame getChatWindow() { return getGamePanel().getChatWindow(); }

  protected class GameFrameMonitor extends ChatInternalFrame.ChatFrameMonitor {
    /**
     * The menus added on activation, kept so deactivation removes those same objects; null means
     * no activation has happened yet.
     */
    JMenu menu,modeMenu;
  
    protected GameFrameMonitor() {
      super();
    }
    public void internalFrameActivated(InternalFrameEvent e)
    {
        super.internalFrameActivated(e);
        
        GameController gameCtrl = getGamePanel().getGameController();
        JMenuBar mainMenuBar = GUB.getGUB().getUI().getUIMenuBar();
        menu = gameCtrl.getGameBoard().getMenu();
        modeMenu = gameCtrl.getGameBoard().getModeMenu();
        // The board menu goes in at position 3 of the main menu bar, and the mode menu at the end.
        mainMenuBar.add(menu,3);
        mainMenuBar.add(modeMenu);
        GUB.getGUB().getUI().setJMenuBar(mainMenuBar);
        getGamePanel().restoreSplitterLocation();
        getGamePanel().setActivated(true);
        getGamePanel().bringGameBoardToFront();
    }

    public void internalFrameClosing(InternalFrameEvent event) {
      if ( !getGamePanel().isForcedClose() ) {
        // Any answer but Yes, including dismissing the dialog, leaves the game open.
        if (JOptionPane.showConfirmDialog(GameInternalFrame.this, "Are you sure you want to exit this game?",
                                          "Exit Game", JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) {
          return;
        }
      }
      super.internalFrameClosing(event);
      GameInternalFrame.this.close();
    }
    
    public void internalFrameDeactivated(InternalFrameEvent e)
    {
        super.internalFrameDeactivated(e);
        
        getGamePanel().setActivated(false);
        JMenuBar mainMenuBar = GUB.getGUB().getUI().getJMenuBar();
        if (menu != null)
        {
          mainMenuBar.remove(menu);
          mainMenuBar.remove(modeMenu);
          GUB.getGUB().getUI().setJMenuBar(mainMenuBar);
        }
    }

}
  public void close() {
    if ( processedClose ) {
      super.close();
      return;
    }
    processedClose = true;
    GameController gc = getGamePanel().getGameController();
    // Only a recording with unsaved changes brings up the prompt; declining either dialog closes
    // without saving, and a failed save only shows an error before closing continues.
    if ( gc.recordNeedsSaving() ) {
      if ( JOptionPane.showConfirmDialog(this, "Do you wish to save your unsaved recording of " +
                                         getGamePanel().getChannelName() + " ?",
                                         "Save Recording?", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION ) {
        JFileChooser fc = new JFileChooser();
        if ( fc.showSaveDialog(this)  == JFileChooser.APPROVE_OPTION ) {
          File file = fc.getSelectedFile();
          try {
            gc.saveRecording(file.toString());
          } catch ( Throwable th ) {
            JOptionPane.showMessageDialog(this, "The recording had problems saving.", 
                                          "Save Failure", JOptionPane.ERROR_MESSAGE);
          }
          fc = null;
          file = null;
        }
        fc = null;
      } 
    }
    getGamePanel().stopAutoSaveTimer();
    getGamePanel().closeFloatingWindows();
    GUB.getGUB().removeGameController(gc);
    super.close();
  }
  public void changeUI(String lookAndFeelName) {
    try {            
      // Any failure in these steps is caught and discarded, skipping the steps after it.
      Util.setLookAndFeel(lookAndFeelName);
      SwingUtilities.updateComponentTreeUI( this );
      getGamePanel().changeUI(lookAndFeelName);
    }
    catch (Throwable e) { }
  }
}
