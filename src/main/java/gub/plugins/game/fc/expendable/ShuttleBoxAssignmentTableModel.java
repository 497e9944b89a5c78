/*
 * Table model over a vector of ShuttleBoxAssignment objects with fixed Box, Kind and Mission
 * columns. The box label is read-only. Kind and mission edits are written straight into the
 * assignment and then announced to listeners. Callers that change an assignment directly use
 * updateShuttleBox to refresh its row.
 */
package gub.plugins.game.fc.expendable;

import gub.GameController;

import java.util.Vector;

import javax.swing.table.AbstractTableModel;

public class ShuttleBoxAssignmentTableModel extends AbstractTableModel {
  Vector bays;
  GameController gc;

  public static final int BOX_COLUMN = 0;
  public static final int KIND_COLUMN = 1;
  public static final int MISSION_COLUMN = 2;

  public ShuttleBoxAssignmentTableModel(Vector bays, GameController gc) {
    this.bays = bays;
    this.gc = gc;
  }

  public ShuttleBoxAssignment getShuttleBox(int r) {
    return (ShuttleBoxAssignment)bays.elementAt(r);
  }
  public void updateShuttleBox(int r) {
    // Call after changing an assignment outside the table so its whole row repaints.
    fireTableRowsUpdated(r,r);
  }

  public Class getColumnClass(int col) {
    return Object.class;
  }
  public ShuttleBoxAssignment getAssignment(int r) {
    return (ShuttleBoxAssignment)bays.elementAt(r);
  }

  public String getColumnName(int column) {
    if(column == BOX_COLUMN) {
      return "Box";
    }
    else if(column == KIND_COLUMN) {
      return "Kind";
    }
    else {
      return "Mission";
    }
  }

  public int getColumnCount() {
    // A null vector gives an empty table with no columns.
    if(bays == null) {
      return 0;
    }
    return 3;
  }

  public int getRowCount() {
    if(bays == null) {
      return 0;
    }
    return bays.size();
  }

  public Object getValueAt(int rowIndex, int colIndex) {
    ShuttleBoxAssignment bay = (ShuttleBoxAssignment)bays.elementAt(rowIndex);
    if(colIndex == BOX_COLUMN) {
      // For box type "Fighter" in bay 2 this gives "Fighter #2".
      return bay.getBoxType() + " #" +  bay.getBay();
    }
    else if(colIndex == KIND_COLUMN) {
      return bay.getKind();
    }
    else if(colIndex == MISSION_COLUMN) {
      return bay.getMission();
    }
    return null;
  }

  public boolean isCellEditable(int rowIndex, int columnIndex) {
    ShuttleBoxAssignment assignment = (ShuttleBoxAssignment)bays.elementAt(rowIndex);
    // Only the box label is read-only. Kind and mission are editable for every row.
    if(columnIndex == 0) {
      return false;
    }
    else if(columnIndex == KIND_COLUMN) {
      return true;
    }
    else  {
      return true;
    }
  }

  public void setValueAt(Object value, int row, int col) {
    ShuttleBoxAssignment bay = (ShuttleBoxAssignment)bays.elementAt(row);
    if(col == BOX_COLUMN) {
      // Returns before firing, so an attempted box edit sends no update event.
      return;
    }
    else {
      if(col == KIND_COLUMN) {
        // The value is cast to String, so an editor must supply strings for these columns.
        bay.setKind((String)value);
      }
      else if(col == MISSION_COLUMN) {
        bay.setMission((String)value);
      }
    }
    fireTableCellUpdated(row, col);
  }
}
