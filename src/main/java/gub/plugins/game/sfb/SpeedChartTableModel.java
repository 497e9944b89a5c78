/*
 * Models a one-row chart with one column per impulse, labelled from the impulse count down to 1.
 */
package gub.plugins.game.sfb;

import javax.swing.table.AbstractTableModel;

public class SpeedChartTableModel extends AbstractTableModel {
  protected int numOfImpulses = 0;

  public SpeedChartTableModel() {
    super();
  }
  
  public SpeedChartTableModel(int numOfImpulses) {
    super();
    
    this.numOfImpulses = numOfImpulses;
  }
  
  public void setNumberOfImpulses(int numOfImpulses) {
    this.numOfImpulses = numOfImpulses;
    // The structure change makes the table rebuild its columns for the new count.
    fireTableStructureChanged();
  }

  /**
   * The sign is ignored. With 32 impulses, speed 32 gives column 0, speed -1 gives 31, and 0 or 33
   * give -1.
   */
  public int convertSpeedToColumn(int speed) {
    int absSpeed = Math.abs(speed);
    
    if (absSpeed >= 1 && absSpeed <= numOfImpulses) {
      return numOfImpulses - absSpeed;
    }
    
    return -1;
  }

  public String getColumnName(int col) {
    return ""+(numOfImpulses - col);
  }

  public int getColumnCount() {
    return numOfImpulses;
  }

  public int getRowCount() {
    return 1;
  }

  public Object getValueAt(int row, int col) {
    return ""+(numOfImpulses - col);
  }
  
  public boolean isCellEditable(int row, int col) {
    return false;
  }
}
