/*
 * Table model whose columns are speeds from numOfImpulses down, optionally to 0, and whose rows
 * are impulses; each cell counts how many times that speed has moved up to that impulse, or shows
 * '-' when it does not move then.
 */
package gub.plugins.game.sfb;

public class ImpulseChartTableModel extends SpeedChartTableModel {
  /**
   * Indexed [impulse - 1][column]; column c is speed numOfImpulses - c.
   */
  protected int cells[][];
  protected boolean includeZero;
  public ImpulseChartTableModel() {}

  public ImpulseChartTableModel(int numberOfImpulses) {
    this(numberOfImpulses, false);
  }

  public ImpulseChartTableModel(int numberOfImpulses, boolean includeZero) {
    super(numberOfImpulses);
    createCells(includeZero);
    calculateCells(includeZero);
  }


  public void setNumberOfImpulses(int numberOfImpulses) {
    super.setNumberOfImpulses(numberOfImpulses);
    // Rebuilds the grid with the stored includeZero flag because the size changed.
    createCells(includeZero);
    calculateCells(includeZero);
  }

  protected void createCells(boolean includeZero) {
    this.includeZero = includeZero;
    // calculateCells never writes the extra speed 0 column, so it stays 0 and shows '-' in every
    // row.
    cells = new int[numOfImpulses][numOfImpulses + (includeZero ? 1 : 0)];
  }

  protected void calculateCells(boolean includeZero) {
    for (int speed = 0; speed < numOfImpulses; speed++) {
      int movingSpeed = numOfImpulses - speed;
      int cellRowNumber = 0;
      for (int impulse = 1; impulse <= numOfImpulses; impulse++) {
        // Example: a speed moving on impulses 3 and 6 gets 1 in row index 2 and 2 in row index 5,
        // and 0 elsewhere.
        if (SFBPlugin.doesSpeedMoveThisImpulse(movingSpeed, impulse, numOfImpulses)) {
          cellRowNumber++;
          cells[impulse - 1][speed] = cellRowNumber;
        }
        else cells[impulse - 1][speed] = 0; /* no move */
      }
    }

  }

  public String getColumnName(int columnIndex) {
    return "" + (numOfImpulses - columnIndex);
  }

  public int getColumnCount() {
    // Zero until cells exist, as after the no-argument constructor.
    if (cells == null) return 0;
    return numOfImpulses + (includeZero ? 1 : 0);
  }

  public int getRowCount() {
    if (cells == null) return 0;
    return numOfImpulses;
  }

  public Object getValueAt(int rowIndex, int columnIndex) {
    if (cells[rowIndex][columnIndex] == 0) return "-";
    return "" + cells[rowIndex][columnIndex];
  }
}
