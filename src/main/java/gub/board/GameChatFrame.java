/*
 * Floating chat window for a game. It builds a GameChatPanel, loads the plugin's hot keys and
 * styles, and uses a text listener to mirror every network and local line from the game panel into
 * its own panel. Its bounds come from the board's attribute object and are written back there on
 * close, so the window reopens where it was left.
 */
package gub.board;

import gub.ChatFrame;
import gub.ChatPanel;
import gub.GUBUI;
import gub.GameChatPanel;
import gub.GameController;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.KeyStroke;

import pd.pfranz.ui.frame.GenericJFrame;

/**
 * GUB Chat UI
 */
public class GameChatFrame extends GenericJFrame implements ChatFrame, ActionListener
{
  GameChatPanel panel;
  GameController gc;

  public GameChatFrame(GameController gc, String title)
  {
    super(title);
    this.gc = gc;
    init();
  }
  
  public ChatPanel createChatPanel()
  {
    return new GameChatPanel(this);
  }
  
  public ChatPanel getChatPanel()
  {
    return panel;
  }

  public void actionPerformed(ActionEvent ae)
  {
    close();
  }

  public void close(ChatPanel panel)
  {
    // Bounds are saved before closing. Afterwards the frame is also hidden when the board reports
    // that auxiliary windows should be hidden.
    gc.getGameBoard().getBoardAttributeObject().setChatWindowBounds(getBounds());
    close();
    if(gc.getGameBoard().hideAuxilaryWindows())
      setVisible(false);
  }
  
  /**
   * Build the chat panel, hook it to the game room and place the window
   */
  protected void init()
  {

    getContentPane().setLayout(new BorderLayout());
    panel = (GameChatPanel)createChatPanel();
    panel.setGameController(gc);
    getContentPane().add(panel, BorderLayout.CENTER);
    
    // Add the game's chat hotkeys
    gc.getGamePlugin().assignChatHotKeys(panel);
    
    gc.getGamePanel().addTextListener(new ChatPanel.TextListener()
    {
      public void appendNetworkText(ChatPanel.TextEvent evt)
      {
        // Lines with a nick go through appendNickText; the others keep their style through
        // appendText, and the panel number is passed on unchanged.
        if(evt.getNick()!=null)
          panel.appendNickText(evt.getPanelNo(), evt.getNick(), evt.getMessage(), false);
        else
          panel.appendText(evt.getPanelNo(), evt.getMessage(), evt.getStyle(), false);
      }

      public void appendLocalText(ChatPanel.TextEvent evt)
      {
        if(evt.getNick()!=null)
          panel.appendNickText(evt.getPanelNo(), evt.getNick(), evt.getMessage(), false);
        else
          panel.appendText(evt.getPanelNo(), evt.getMessage(), evt.getStyle(), false);
      }
    });
    initChatBuffer();
    panel.loadAndAddStyles(gc.getGamePlugin().getPluginId());
    
    Rectangle bounds = gc.getGameBoard().getBoardAttributeObject().getChatWindowBounds();
    if(bounds!=null)
      setBounds(bounds);
    else {
      Rectangle r = new Rectangle();
      Dimension size = Toolkit.getDefaultToolkit().getScreenSize();
      // With no saved bounds the window sits 25 pixels from the left and 250 from the bottom, 200
      // high and three quarters of the screen wide; on a 1920x1080 screen that is x 25, y 830,
      // width 1440.
      r.x = 25;
      r.y = size.height-250;
      r.height = 200;
      r.width = (size.width*3)/4;
      setBounds(r);
    }
    setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);
    
    // Hot key mask plus Shift plus K, acting on key release while the window has focus, calls
    // actionPerformed, which closes the window.
    panel.registerKeyboardAction(this, "ACTION_CLOSE",
        KeyStroke.getKeyStroke(KeyEvent.VK_K, GUBUI.getHotKeyMask()+InputEvent.SHIFT_MASK, true),
        JComponent.WHEN_IN_FOCUSED_WINDOW);
  }
  
  public void initChatBuffer()
  {
    // Without a room nothing is attached. Otherwise the panel has network traffic disabled,
    // listens to the room and keeps a reference to it.
    if(gc.getGamePanel().getRoom()!=null) {
      panel.setDisableNetworkTraffic(true);
      gc.getGamePanel().getRoom().addListener(panel);
      panel.setRoom(gc.getGamePanel().getRoom());
    }
  }
  
  public void prependChatLog(String uri)
  {
    // The log is always prepended to panel 0.
    panel.prependChatLog(0, uri);
  }
  
  public void updateChatStyles()
  {
    panel.copyStyles(gc.getGamePanel().getStyles());
  }
}
