/*
 * Table model for the plasma launchers. Each row is one PlasmaLauncher from the shared tubes
 * vector. Column 0 is the designator, column 1 the editable load, and the remaining columns are
 * one checkbox per ppt, marked as used from the left.
 */
package gub.plugins.game.fc.expendable;

import java.util.Vector;

import javax.swing.table.AbstractTableModel;

public class PlasmaLauncherTableModel extends AbstractTableModel {
  /**
   * Shown in the load column for an unloaded tube, so the cell never renders null.
   */
  public static final ExpendableTypeDef empty = new ExpendableTypeDef();
  Vector tubes;
  int maxCols;

  public PlasmaLauncherTableModel(Vector tubes) {
    this.tubes = tubes;
    // maxCols is fixed here. Later changes to a launcher's total ppts do not change the column
    // count.
    calcMaxCol();
  }

  protected void calcMaxCol() {
    maxCols = 0;
    for(int c=0; c < tubes.size(); c++) {
      PlasmaLauncher tube = (PlasmaLauncher)tubes.elementAt(c);
      maxCols = Math.max(maxCols, tube.getTotalPpts());
    }
  }


  public Class getColumnClass(int column) {
    // Columns from 2 up report Boolean so JTable renders them as checkboxes.
    if(column > 1) {
      return Boolean.class;
    }
    return Object.class;
  }

  public String getColumnName(int column) {
    if(column == 0) {
      return "Launcher";
    }
    else if(column == 1) {
      return "Loaded With";
    }
    else {
      return "PPT Used";
    }
  }

  public int getColumnCount() {
    if(tubes == null) {
      return 0;
    }
    return maxCols + 2;
  }

  public int getRowCount() {
    if(tubes == null) {
      return 0;
    }
    return tubes.size();
  }

  public Object getValueAt(int rowIndex, int colIndex) {
    PlasmaLauncher tube = (PlasmaLauncher)tubes.elementAt(rowIndex);
    if(colIndex == 0) {
      return tube.getDesignator();
    }
    else if(colIndex == 1) {
      if(tube.getLoadedWith() == null) {
        return empty;
      }
      else {
        return tube.getLoadedWith();
      }
    }
    else {
      // A ppt cell is checked when its index is below used + 2. For total 3 and 1 left, used is 2,
      // so columns 2 and 3 are true and 4 is false. Rows with fewer ppts than maxCols show false
      // past their total.
      if(colIndex >= tube.getTotalPpts() - tube.getNumPptsLeft() + 2) {
        return false;
      }
      else {
        return true;
      }
    }
  }
  /**
   * Only the load column is editable, so the ppt branch of setValueAt runs only when it is called
   * directly.
   */
  public boolean isCellEditable(int rowIndex, int columnIndex) {
    if(columnIndex == 1) {
      return true;
    }
    return false;
  }


  public void setValueAt(Object value, int row, int col) {
    PlasmaLauncher tube = (PlasmaLauncher)tubes.elementAt(row);
    if(col == 1) {
      ExpendableTypeDef type = (ExpendableTypeDef)value;
      // The chooser's leading empty def unloads the tube instead of being stored as a load.
      if(type == null || type.isEmpty()) {
        tube.setLoadedWith(null);
      }
      else {
        tube.setLoadedWith((ExpendableTypeDef)value);
      }
    }
    // columns greater than 1 are the used ppts
    else if(col > 1) {
      // Checking a box spends a ppt and unchecking returns one. numLeft is not bounded by 0 or by
      // the total here.
      if(((Boolean)value).booleanValue()) {
        tube.setNumPptsLeft(tube.getNumPptsLeft()-1);
      }
      else {
        tube.setNumPptsLeft(tube.getNumPptsLeft()+1);
      }
    }
    fireTableCellUpdated(row, col);
  }
}
