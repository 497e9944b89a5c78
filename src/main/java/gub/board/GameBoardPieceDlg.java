/*
 * Dialog that hosts the game control panel supplied by the game plugin and forwards chat,
 * action-bar, map and restore calls to it. The constructor stores the controller before init
 * because createPanel reads it. Every forwarding method assumes init has already set panel.
 */
package gub.board;

import gub.ChatFrame;
import gub.ChatPanel;
import gub.GameController;

import java.awt.BorderLayout;
import java.awt.Frame;

import javax.swing.JComponent;

import pd.pfranz.map.Map;
import pd.pfranz.ui.frame.GenericJDialog;

public class GameBoardPieceDlg extends GenericJDialog implements ChatFrame, MiniMapUI, GameControlUI
{
  GameControlPanel panel;
  GameController gc;

  public GameBoardPieceDlg(Frame parent, GameController gc, String title)
  {
   super(parent, title);
    this.gc = gc;
    init();
  }
  
  public ChatPanel getChatPanel()
  {
    return panel.getChatPanel();
  }
  public GameControlPanel getGameControlPanel()
  {
    return panel;
  }
  public JComponent getActionBar()
  {
    return panel.getActionBar();
  }
  
  protected GameControlPanel createPanel()
  {
    return gc.getGamePlugin().createGameControlPanel(this);
  }

  /**
   * The ChatPanel argument is ignored: a close request coming from the chat side closes the whole
   * dialog.
   */
  public void close(ChatPanel panel)
  {
    close();
  }
  
  public void setEnabledActionButtons(boolean boo)
  {
    panel.setEnabledActionButtons(boo);
  }

  /**
   * Create the game control panel and add it to the window
   */
  protected void init()
  {
    getContentPane().setLayout(new BorderLayout());
    panel = createPanel();
    panel.connectToWindow(this);
    getContentPane().add(panel, BorderLayout.CENTER);
  }
  
  public void gameRestored()
  {
    panel.gameRestored();
  }

  public void initChatBuffer()
  {
    panel.initChatBuffer();
  }

  public void updateChatStyles()
  {
    panel.updateChatStyles();
  }
  
  public void prependChatLog(String filename)
  {
    panel.prependChatLog(filename);
  }
  
  /**
   * Notifications are hidden first so that none stay on screen once the dialog is gone.
   */
  public void hide()
  {
    panel.hideNotification();
    super.hide();
  }
  
  public Map getMap()
  {
    return panel.getMap();
  }

  public void setBoardAsImage(boolean imageMode)
  {
    panel.setBoardAsImage(imageMode);
  }
}
