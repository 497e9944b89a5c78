/*
 * Top-level frame version of the game control window. It asks the game plugin for a control panel,
 * places it in the center and forwards chat, action-bar, map, board-image and restore calls to it.
 * gc is assigned before init runs because createPanel needs it, and every forwarding method
 * assumes init already set panel. Any action event delivered to it closes the window.
 */
package gub.board;

import gub.ChatFrame;
import gub.ChatPanel;
import gub.GameController;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;

import pd.pfranz.map.Map;
import pd.pfranz.ui.frame.GenericJFrame;

/**
 * Frame holding the game control panel
 */
public class GameBoardPieceFrame extends GenericJFrame implements ChatFrame, ActionListener, MiniMapUI, GameControlUI
{
  GameControlPanel panel;
  GameController gc;

  public GameBoardPieceFrame(GameController gc, String title)
  {
    super(title);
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
   * The ChatPanel argument is ignored: a close request from the chat side closes the frame itself.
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
  
  /**
   * Every action routed here closes the frame, whatever its command string.
   */
  public void actionPerformed(ActionEvent ae)
  {
    close();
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
  
  public void prependChatLog(String uri)
  {
    panel.prependChatLog(uri);
  }

  /**
   * remove the floating notification labels before the windows closes.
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
