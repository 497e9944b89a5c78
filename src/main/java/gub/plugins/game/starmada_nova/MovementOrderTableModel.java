/*
 * Adapts an array of game pieces to a Swing table with one row per piece, each row backed by a
 * MovementOrder built from that piece. Unit, engine and speed are read from the piece attributes.
 * The order text and the three flags are editable and stored only in the MovementOrder. The cost
 * column is recomputed from the order text on every read.
 */
package gub.plugins.game.starmada_nova;

import gub.gp.GamePieceAttributes;
import gub.plugins.game.starmada_nova.gp.StarmadaShipGamePieceAttributes;

import java.security.InvalidParameterException;

import javax.swing.table.AbstractTableModel;

public class MovementOrderTableModel extends AbstractTableModel
{
  MovementOrder[] orders;
  
  public MovementOrderTableModel(GamePieceAttributes[] gea)
  {
    super();
    
    setGamePieces(gea);
  }

  public void setGamePieces(GamePieceAttributes[] gea)
  {
    if(gea == null ) {
      orders = null;
    } else {
      orders = new MovementOrder[gea.length];
      for(int i=0; i<orders.length; i++) {
        orders[i] = new MovementOrder(gea[i]);
      }
      fireTableDataChanged();
    }
  }

  public int getRowCount()
  {
    if(orders == null) {
      return 0;
    }
    
    return orders.length;
  }
  
  static String[] columnNames = new String[] { "Unit", "Engine", "Speed", "Order", "Cost" , "Flip", "Active Sensor", "Evasive"};
  
  public int getColumnCount()
  {
    return columnNames.length;
  }
  
  public String getColumnName(int column)
  {
    return columnNames[column];
  }
  
  public Class getColumnClass(int columnIndex)
  {
    // Columns 5 to 7 report Boolean so JTable draws check boxes for the flags; the indexes follow
    // columnNames.
    if(columnIndex > 4) {
      return Boolean.class;
    }
    
    return String.class;
  }

  
  public boolean isCellEditable(int rowIndex, int columnIndex)
  {
    // Only the order text and the flag columns can be edited; unit, engine, speed and cost are
    // read-only.
    if(columnIndex == 3 || columnIndex > 4) {
      return true;
    }
    return false;
  }

  public void setValueAt(Object aValue, int rowIndex, int columnIndex)
  {
    MovementOrder mo = orders[rowIndex];
    if(columnIndex == 3) {
      mo.setMovementOrders((String)aValue);
      fireTableRowsUpdated(rowIndex, rowIndex);
    } else if(columnIndex > 4) {
      
      Boolean bl = (Boolean)aValue;
      
      if(columnIndex == 5) {
        mo.setFlip(bl);
      } else if(columnIndex == 6) {
        mo.setActiveSensor(bl);
      } else if(columnIndex == 7) {
        mo.setEvasiveAction(bl);
      }
    }
  }

  public Object getValueAt(int rowIndex, int columnIndex)
  {
    MovementOrder mo = orders[rowIndex];
    
    switch(columnIndex) {
      case 0:
        return mo.getAttrs().getLabel();

      case 1:
        return ((StarmadaShipGamePieceAttributes)mo.getAttrs()).getCurrentEngine();

      case 2:
        return ((StarmadaShipGamePieceAttributes)mo.getAttrs()).getCurrentSpeed();

      case 3:
        return mo.getMovementOrders();

      case 4:
        // A rule violation logs the offending order and shows Illegal. Any other exception, such
        // as a NumberFormatException from an unparseable order or a failure from missing attrs,
        // also yields Illegal after a stack trace.
        try {
          return mo.getOrderCost();
        } catch(InvalidParameterException ipe) {
          System.err.println("Illegal Move <" + mo.getMovementOrders() + "> : " + ipe.getMessage());

          return "Illegal";
        } catch(Exception e) {
          e.printStackTrace();
          return "Illegal";
        }

      case 5:

        return mo.isFlip();
      case 6:
        return mo.isActiveSensor();
      case 7:
        return mo.isEvasiveAction();
    }
    
    return "";
  }

}
