/*
 * Hosts one game's panel in its own top-level window, with the panel built by the game's plugin.
 * Menus depend on GUBUI.globalMenu(): when true, the listener adds the board and mode menus to the
 * shared main menu bar on activation and removes them on deactivation; when false, initMenuBar
 * gives this window its own bar with game, edit, board, mode and, if supported, team menus. Closing is
 * confirmed in the listener and then runs close(), which offers to save an unsaved recording,
 * stops autosave, closes floating windows and unregisters the controller.
 */
package gub;

import gub.board.GameChatFrame;
import gub.plugins.game.GamePlugin;

import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.File;
import java.util.Vector;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import pd.pfranz.ui.MenuUtil;

public class GameJFrame extends ChatJFrame implements GameFrame {
  Vector floatingWindows = new Vector();
  /**
   * Set on the first close() before any dialog, so repeat calls go straight to the superclass
   * close without prompting or cleaning up again.
   */
  boolean processedClose;

  public GameJFrame(String title, GamePlugin plugin) {
    super(title, new GamePanel.Configuration(plugin));
    // The close button alone does nothing; windowClosing decides whether close() runs.
    setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
  }

  public void initMenuBar() {
    super.initMenuBar();
    // if we aren't creating one global menu for all games, then we need to
    // add the GUBFrame menus...
    if ( ! GUBUI.globalMenu() ) {
      JMenuBar mainMenuBar = getJMenuBar(); 
      GameController gameCtrl = getGamePanel().getGameController();
      JMenu menu = gameCtrl.getGameBoard().getMenu();
      JMenu modeMenu = gameCtrl.getGameBoard().getModeMenu();

      // A board-options submenu is inserted as the first item of the board's own menu.
      JMenu m = GUB.getGUB().getUI().getGUBMenuBar().createBoardOptions(false);
      menu.insert(m, 0);

      JMenu gameMenu = GUB.getGUB().getUI().getGUBMenuBar().createGameMenu(true);
      // The Json item is taken out of the game menu unless the user is a super user;
      // findActionItem is called a second time to get the item to remove.
      if ( !GUB.isSuperUser() && MenuUtil.findActionItem(gameMenu, "Json") != null ) {
        gameMenu.remove(MenuUtil.findActionItem(gameMenu, "Json"));
      }
      // Resulting order: game menu at 0, edit menu at 1, whatever was first before now at 2, board
      // menu at 3, then the rest, with the mode menu and any team menu last.
      mainMenuBar.add(gameMenu, 0);
      
      mainMenuBar.add(menu,2);
      mainMenuBar.add(GUB.getGUB().getUI().getGUBMenuBar().createEditMenu(), 1);
      mainMenuBar.add(modeMenu);
      if (gameCtrl.getGamePlugin().areTeamsSupported()) {
        JMenu teamMenu = gameCtrl.getGameBoard().getTeamMenu();
        mainMenuBar.add(teamMenu);
      }
      setJMenuBar(mainMenuBar);
    }
  }
  
  protected WindowListener createWindowListener() { return new GameFrameMonitor(); }
  
  protected ChatPanel createChatPanel(ChatPanel.Configuration configuration){
    return ((GamePanel.Configuration) configuration).plugin.createGamePanel(this, (GamePanel.Configuration) configuration); 
  }
  
  public GamePanel getGamePanel() {
    return (GamePanel)panel;
  }
  public void message(String msg) { getGamePanel().message(msg); }
  public void message(String title, String msg) { getGamePanel().message(title, msg); }
  public void message(int type, String title, String msg) { getGamePanel().message(type, title, msg); }

  public GameChatFrame getChatWindow() { return getGamePanel().getChatWindow(); }

  protected class GameFrameMonitor extends ChatJFrame.ChatFrameMonitor {
    /**
     * Only set when the global menu is used; null tells windowDeactivated there is nothing to
     * remove.
     */
    JMenu menu,modeMenu;
  
    protected GameFrameMonitor() {
      super();
    }
    public void windowActivated(WindowEvent e)
    {
        super.windowActivated(e);
        if (GUBUI.globalMenu()) {
          GameController gameCtrl = getGamePanel().getGameController();
          JMenuBar mainMenuBar = GUB.getGUB().getUI().getUIMenuBar();
          menu = gameCtrl.getGameBoard().getMenu();
          modeMenu = gameCtrl.getGameBoard().getModeMenu();
          mainMenuBar.add(menu,3);
          mainMenuBar.add(modeMenu);
          GUB.getGUB().getUI().setJMenuBar(mainMenuBar);
        }
        getGamePanel().setActivated(true);
        getGamePanel().bringGameBoardToFront();
    }

    public void windowClosing(WindowEvent event) {
      if ( !getGamePanel().isForcedClose() ) {
        if (JOptionPane.showConfirmDialog(GameJFrame.this, "Are you sure you want to exit this game?",
                                          "Exit Game", JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) {
          return;
        }
      }
      super.windowClosing(event);
      GameJFrame.this.close();
    }
    public void windowClosed(WindowEvent e) {
      // Floating windows are closed both here, once the window has closed, and in close().
      getGamePanel().closeFloatingWindows();
    }
    public void windowDeactivated(WindowEvent e)
    {
      super.windowDeactivated(e);
      getGamePanel().setActivated(false);
      if (GUBUI.globalMenu()) {
        JMenuBar mainMenuBar = GUB.getGUB().getUI().getJMenuBar();
        if (menu != null)
        {
          mainMenuBar.remove(menu);
          mainMenuBar.remove(modeMenu);
          GUB.getGUB().getUI().setJMenuBar(mainMenuBar);
        }
      }
    }

  }
  public void close() {
    if ( processedClose ) {
      super.close();
      return;
    }
    processedClose = true;
    // Offer to save an unsaved recording before closing
    GameController gc = getGamePanel().getGameController();
    // Declining either dialog closes without saving; a save failure only shows an error and
    // closing continues.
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
    // The controller is unregistered after autosave has been stopped and before the superclass
    // close.
    GUB.getGUB().removeGameController(gc);
    super.close();
  }
  public void changeUI(String lookAndFeelName) {
    try {            
      // Any failure is caught and discarded, skipping the steps after it.
      Util.setLookAndFeel(lookAndFeelName);
      SwingUtilities.updateComponentTreeUI( this );
      getGamePanel().changeUI(lookAndFeelName);
    }
    catch (Throwable e) { }
  }
}
