/*
 * Small map view: it takes the result of cloneMap on the plugin's board map, sets a 2-pixel cell
 * size, drops the overlay and shows it in a ColorMapComponent filling the panel.
 */
package gub.board;

import gub.plugins.game.GamePlugin;

import java.awt.BorderLayout;
import java.awt.Image;

import javax.swing.JPanel;

import pd.pfranz.map.ColorMapComponent;
import pd.pfranz.map.Map;

public class MiniMapPanel extends JPanel
{
  GamePlugin plugin;
  ColorMapComponent mapComp;
  int cellSize = 2;

  public MiniMapPanel(GamePlugin plugin)
  {
    this.plugin = plugin;
    init();
  }
  
  public GamePlugin getGamePlugin()
  {
    return plugin;
  }
  
  public Map getMap()
  {
    return mapComp.getMap();
  }

  public void setBoardAsImage(boolean imageMode)
  {
    mapComp.setBoardAsImage(imageMode);
  } 
  
  public int getCellSize()
  {
    return cellSize;
  }
  
  /**
   * cellSize is read only during init, so setting it afterwards does not change the map already
   * shown.
   */
  public void setCellSize(int val)
  {
    cellSize = val;
  }
  
  
  protected void init()
  {
    Map map = plugin.getGameBoard().getMap().cloneMap();
    map.setCellSize(cellSize);
    map.setMapOverlay(null);
    mapComp = new ColorMapComponent(map);

    Image img = null;

    setLayout(new BorderLayout());

    add(mapComp, BorderLayout.CENTER);
  } // init()
} // class MiniMapPanel
