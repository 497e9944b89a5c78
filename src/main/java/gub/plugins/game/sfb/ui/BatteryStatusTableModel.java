/*
 * Table model with two fixed rows, Power and Space, in Start and End columns, where Space is
 * capacity minus stored power. For example, capacity 4 with start power 1.5 shows Space 2.5 in the
 * Start column.
 */
package gub.plugins.game.sfb.ui;

import javax.swing.table.AbstractTableModel;

public class BatteryStatusTableModel extends AbstractTableModel
{
  /**
   * Column order: the row label, then start and end values.
   */
  static String[] colNames = new String[]{ "Kind", "Start", "End" };
  
  private double startBatteryPower, endBatteryPower, batteryCapacity;
  
  public BatteryStatusTableModel( double capacity, double startPwr, double endPwr )
    {
      startBatteryPower = startPwr;
      endBatteryPower = endPwr;
      batteryCapacity = capacity;
    }
  
  public int getRowCount()
    { return 2; }
  
  public int getColumnCount()
    { return colNames.length; }
  
  public String getColumnName( int col )
    { return colNames[col]; }
  
  public Object getValueAt( int row, int col )
    {
      switch( row )
      {
        case 0:
          switch( col )
          {
            case 0:
              return "Power";
            case 1:
              // Numbers are turned into strings, so the table shows the default double text such
              // as "1.5".
              return "" + getStartBatteryPower();
            case 2:
              return "" + getEndBatteryPower();
          }
          break;
        case 1:
          switch( col )
          {
            case 0:
              return "Space";
            case 1:
              return "" + ( getBatteryCapacity() - getStartBatteryPower() );
            case 2:
              return "" + ( getBatteryCapacity() - getEndBatteryPower() );
          }
          break;
      }
      
      // Rows or columns outside the 2 by 3 grid show an empty cell.
      return "";
    }
  
  public double getStartBatteryPower() {
    return startBatteryPower;
  }
  
  public void setStartBatteryPower(double startBatteryPower) {
    this.startBatteryPower = startBatteryPower;
    // Space in the same column depends on power, so both rows of the column are redrawn.
    fireTableCellUpdated( 0, 1 );
    fireTableCellUpdated( 1, 1 );
  }
  
  public double getEndBatteryPower() {
    return endBatteryPower;
  }
  
  public void setEndBatteryPower(double endBatteryPower) {
    this.endBatteryPower = endBatteryPower;
    fireTableCellUpdated( 0, 2 );
    fireTableCellUpdated( 1, 2 );
  }
  
  public double getBatteryCapacity() {
    return batteryCapacity;
  }
  
  public void setBatteryCapacity(double batteryCapacity) {
    this.batteryCapacity = batteryCapacity;
    // Capacity changes the Space cells in both columns, so the whole table is redrawn.
    fireTableDataChanged();
  }
  
}
