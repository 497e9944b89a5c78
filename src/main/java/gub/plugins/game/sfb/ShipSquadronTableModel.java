/*
 * Lets the user reassign ships to squadrons in a two-column table of name and squadron. The
 * constructor snapshots each listed ID into a row that holds its current squadron. Edits change
 * only those rows, and submitChanges writes every row's squadron back to its game piece.
 */
package gub.plugins.game.sfb;

import gub.GameController;
import gub.plugins.game.sfb.gp.SFBShipGamePiece;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

public class ShipSquadronTableModel extends AbstractTableModel {
  public final int UNIT_NAME_COLUMN = 0;
  public final int SQUADRON_NAME_COLUMN = 1;
  
  static String[] colNames = { "Name", "Squadron" };
  Ship[] fighters;
  
  public ShipSquadronTableModel(GameController controller, List shipIds) {
    if (shipIds != null) {
      ArrayList l = new ArrayList();
      for (int i=0;i<shipIds.size();i++) {
        String id = (String) shipIds.get(i);
        // IDs that resolve to nothing are dropped, and the catch drops pieces that are not
        // SFBShipGamePiece, so there can be fewer rows than IDs.
        try {
          SFBShipGamePiece gp =
              (SFBShipGamePiece) controller.getGamePiece(id);

          if (gp != null) {
            Ship s = new Ship();
            s.gp = gp;
            s.squadron = gp.getSquadronName();

            l.add(s);
          }
        } catch (Throwable t) {
          // ignore pieces that cannot be read as ships
        }
      }
      
      fighters = new Ship[l.size()];
      l.toArray(fighters);
    }
  }
  
  public int getColumnCount() {
    return colNames.length;
  }

  public String getColumnName(int col) {
    return colNames[col];
  }

  public int getRowCount() {
    // A null ID list leaves no rows.
    if (fighters == null) return 0;
    
    return fighters.length;
  }

  public Object getValueAt(int row, int col) {
    switch (col) {
      case UNIT_NAME_COLUMN: return fighters[row].gp.getLabel();
      case SQUADRON_NAME_COLUMN: return fighters[row].squadron;
    }

    return null;
  }
  
  public boolean isCellEditable(int row,int col) {
    if (col == UNIT_NAME_COLUMN) {
      return false;
    } else {
      return true;
    }
  }
  
  /**
   * Only the squadron column stores edits; the name column is read-only, as isCellEditable also
   * reports.
   */
  public void setValueAt(Object val, int row, int col) {
    switch (col) {
      case UNIT_NAME_COLUMN: break;
      case SQUADRON_NAME_COLUMN:
        fighters[row].squadron = (String)val;
        fireTableCellUpdated(row, col);
        break;
    }
  }

  /**
   * Writes back every row, changed or not, so unedited rows set their original squadron again.
   */
  public void submitChanges() {
    if (fighters == null) return;
    for (int i=0;i<fighters.length;i++) {
      fighters[i].gp.setSquadronName(fighters[i].squadron);
    }
  }
  
  static class Ship {
    public SFBShipGamePiece gp;
    public String squadron;
  }
}
