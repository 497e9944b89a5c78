/*
 * Shows the ships of one named squadron as a four-column grid of panels, each pairing a one-row
 * attributes table with the ship's SSD display. Panels are kept in a map keyed by game piece ID,
 * so later add, remove, rename and update calls can find them. The ownShips flag chosen at
 * construction is passed to every ship panel.
 */
package gub.plugins.game.sfb;

import gub.GUB;
import gub.GameController;
import gub.gp.GamePieceAttributes;
import gub.gp.SingleRowGamePieceAttributesTableModel;
import gub.plugins.game.sfb.gp.SFBShipGamePieceAttributes;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridLayout;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;

public class ShipSquadronPanel extends JPanel {
  String name;
  /**
   * Maps a piece ID to its ShipSSDPanel; its key set is what getShipIds and isPartOfSquadron
   * report.
   */
  HashMap ships = new HashMap();
  boolean ownShips; 

  public ShipSquadronPanel(String name, boolean ownShips) {
    super();
    
    this.name = name;
    this.ownShips = ownShips;
    
    init();
  }

  protected void init() {
    // Zero rows lets the grid grow by as many rows as it needs, four panels per row with 2-pixel
    // gaps.
    setLayout(new GridLayout(0, 4, 2, 2));
  }

  public String getSquadronName() {
    return name;
  }

  /**
   * Pieces without an SSD are skipped, so they never appear in the map or the grid.
   */
  public void addShip(SFBShipGamePieceAttributes atts) {
    if (atts == null) return;

    SSD ssd = atts.getSSD();
    if (ssd == null) return;

    ShipSSDPanel shipPanel = new ShipSSDPanel(atts, ownShips);
    
    ships.put(atts.getID(), shipPanel);
    add(shipPanel);
  }

  /**
   * Takes the panel out of both the map and the container; unknown IDs are ignored.
   */
  public void removeShip(SFBShipGamePieceAttributes atts) {
    if (atts == null) return;

    ShipSSDPanel shipPanel = (ShipSSDPanel) ships.get(atts.getID());
    if (shipPanel == null) return;

    ships.remove(atts.getID());
    remove(shipPanel);
  }

  /**
   * Matches on the name shown in each panel, not on piece ID, and renames only the first match.
   * With duplicate names, which panel is found first follows HashMap order, which is not fixed.
   */
  public boolean renameShipName(String currentName, String newName) {
    boolean found = false;
    
    Iterator i = ships.values().iterator();
    while (i.hasNext()) {
      ShipSSDPanel p = (ShipSSDPanel) i.next();
      if (currentName.equals(p.getShipName())) {
        p.setShipName(newName);
        found = true;
        break;
      }
    }
    
    return found;
  }

  /**
   * Refreshes the stored name from the piece's current label.
   */
  public void updateShipName(SFBShipGamePieceAttributes atts) {
    if (atts == null) return;

    ShipSSDPanel shipPanel = (ShipSSDPanel) ships.get(atts.getID());
    if (shipPanel == null) return;
    
    shipPanel.setShipName(atts.getLabel());
  }
  
  public void updateShipAttributes(SFBShipGamePieceAttributes atts) {
    if (atts == null) return;

    ShipSSDPanel shipPanel = (ShipSSDPanel) ships.get(atts.getID());
    if (shipPanel == null) return;
  }
  
  public int getNumOfShips() {
    return ships.size();
  }
  
  public List getShipIds() {
    // Returns a new list, so callers can change it without touching the map.
    ArrayList l = new ArrayList();
    l.addAll(ships.keySet());
    return l;
  }

  public boolean isPartOfSquadron(String strId) {
    return ships.containsKey(strId);
  }

  /**
   * The SSD comes from the piece's SSD attribute; without it the constructor returns early and the
   * panel stays empty.
   */
  static class ShipSSDPanel extends JPanel {
    Component comp;
    JScrollPane scroller;
    JTable table;
    
    String shipName;
    
    public ShipSSDPanel(GamePieceAttributes atts, boolean ownShips) {
      super();

      SSD ssd = (SSD) atts.getAttribute("SSD");
      if (ssd == null) {
        return;
      }
      String pluginDir = atts.getPluginDir();
      // The SSD builds its own display from the piece's plugin id and directory and from whether
      // files load as resources.
      JComponent comp = ssd.createUI(atts.getPluginId(), pluginDir, GUB.loadFilesAsResource());
      comp.setLocation(0, 0);
      
      // Only BaseSSDComponent displays are told to scale.
      if (comp instanceof BaseSSDComponent) {
        ((BaseSSDComponent)comp).setScale(true);
      }

      this.comp = comp;
      
      init(atts.getGameController(), atts, comp);
    }
    
    public Component getSSDComponent() { return comp; }
    public JScrollPane getScroller() { return scroller; }

    public String getShipName() {
      return shipName;
    }
    
    public void setShipName(String shipName) {
      this.shipName = shipName;
    }
    
    protected void init(GameController controller, GamePieceAttributes atts, Component comp) {
      // These attribute names go to the table model for highlighting.
      String[] highlightProps = {
          "current_speed", "total_ew", "doubling_status"
      };

      table =
          new JTable(
            new SingleRowGamePieceAttributesTableModel(
              controller, atts, highlightProps
            )
          );

      setLayout(new BorderLayout());
      JPanel tableWrapper = new JPanel();
      tableWrapper.setLayout(new BorderLayout());
      tableWrapper.add(new JLabel(atts.getLabel(), SwingConstants.CENTER), BorderLayout.NORTH);
      tableWrapper.add(new JScrollPane(table), BorderLayout.CENTER);
      setShipName(atts.getLabel());
      
      add(tableWrapper, BorderLayout.NORTH);
      add(comp, BorderLayout.CENTER);

      // The viewport is sized to the table's full preferred size so the single row shows without
      // scrolling, and focus and all selection are turned off, so the table only displays values.
      table.setPreferredScrollableViewportSize(table.getPreferredSize());
      table.setFocusable(false);
      table.setRowSelectionAllowed(false);
      table.setColumnSelectionAllowed(false);
      table.setCellSelectionEnabled(false);
    }
  }
}
