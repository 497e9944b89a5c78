/*
 * Swing table model that shows ships with their current and new speeds in three columns: Name,
 * Current and New. setShips rebuilds the rows from a list of ChangeSpeedAlarm.ShipSpeed entries.
 * For each entry it looks up the piece by id and pairs it with the requested speed. getValueAt
 * then reads label and current speed live from the piece, and the new speed from the stored value.
 */
package gub.plugins.game.sfb.alarm;

import gub.GameController;
import gub.plugins.game.sfb.gp.SFBMovingGamePiece;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

public class ChangeSpeedTableModel extends AbstractTableModel {

  /**
   * The array order fixes the column indexes that getValueAt switches on.
   */
  public final String[] cols = { "Name", "Current", "New" };

  /**
   * Container for a SFBMovingGamePiece and it's new speed
   */
  public static class Ship {
    private SFBMovingGamePiece gp;
    private int newSpeed;
    
    public Ship(SFBMovingGamePiece gp, int newSpeed) {
      this.gp = gp;
      setNewSpeed(newSpeed);
    }
    
    public String getLabel() {
      return gp.getLabel();
    }
    
    public int getCurrentSoeed() {
      return gp.getCurrentSpeed();
    }

    public int getNewSpeed() {
      return newSpeed;
    }

    /**
     * @param newSpeed The newSpeed to set.
     */
    public void setNewSpeed(int newSpeed) {
      this.newSpeed = newSpeed;
    }
  }


  List ships = new ArrayList();

  /**
   * Constructor
   * @param gc
   * @param shipInfo
   */
  public ChangeSpeedTableModel(GameController gc, List shipInfo) {
    setShips(gc, shipInfo);
  }
  
  
  /**
   * Clears the rows before rebuilding them. Every element of shipInfo must be a
   * ChangeSpeedAlarm.ShipSpeed, and each piece found must be an SFBMovingGamePiece, or the casts
   * throw ClassCastException.
   */
  public void setShips(GameController gc, List shipInfo) {
    ships.clear();
    for (int ii=0; ii<shipInfo.size(); ii++) {
      ChangeSpeedAlarm.ShipSpeed shipSpeed = (ChangeSpeedAlarm.ShipSpeed)shipInfo.get(ii);
      SFBMovingGamePiece gp = (SFBMovingGamePiece)gc.getGamePiece(shipSpeed.getId());
      if (gp == null) continue;
      Ship ship = new Ship(gp, shipSpeed.getSpeed());
      ships.add(ship);
    }
  }

  
  public int getRowCount() {
    if (ships==null) return 0;
    return ships.size();
  }

  public int getColumnCount() {
    return cols.length;
  }
  
  
  /**
   * @see javax.swing.table.AbstractTableModel#getColumnName(int)
   */
  public String getColumnName(int column) {
    return cols[column];
  }

  
  /**
   *  Return value is the ship's name, current speed or new speed
   */
  public Object getValueAt(int rowIndex, int columnIndex) {

    Ship ship = (Ship)ships.get(rowIndex);
    
    // The speed columns are returned as strings; a speed of 12 becomes "12". Any column index
    // above 2 yields an empty string.
    switch (columnIndex) {
    case 0: return ship.getLabel();
    case 1: return ""+ship.getCurrentSoeed();
    case 2: return ""+ship.getNewSpeed();
    default: return "";
    }
  }
}
