/*
 * Non-modal dialog that wraps a MiniMapPanel built from the plugin in a scroll pane, sizes itself
 * with pack, and forwards map and board-image calls to that panel.
 */
package gub.board;

import gub.plugins.game.GamePlugin;

import java.awt.BorderLayout;
import java.awt.Frame;

import javax.swing.JDialog;
import javax.swing.JScrollPane;

import pd.pfranz.map.Map;

public class MiniMapDialog extends JDialog implements MiniMapUI, RestoreSavePosition
{
  MiniMapPanel panel;

  public MiniMapDialog(Frame parent, String title, GamePlugin plugin)
  {
    super(parent, title, false);
    init(plugin);
  }

  protected void init(GamePlugin plugin)
  {
    panel = new MiniMapPanel(plugin);
    getContentPane().setLayout(new BorderLayout());
    getContentPane().add(new JScrollPane(panel), "Center");
    
    pack();
  }

  public String getWindowName()
  {
    // Fixed name this window reports through getWindowName for RestoreSavePosition.
    return "FloatingMiniMap";
  }
  
  public Map getMap()
  {
    return panel.getMap();
  }

  public void setBoardAsImage(boolean imageMode)
  {
    panel.setBoardAsImage(imageMode);
  }
  
} // class MiniMapDialog
