/*
 * Impulse chart view that marks the current impulse by selecting its table row and drawing
 * selected rows red. The row selection doubles as that marker, so setImpulse and clearImpulse
 * manage it and the wrapping cell renderer interprets it.
 */
package gub.plugins.game.sfb;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;

/**
 * Speed chart table that also highlights the current impulse row.
 */

public class ImpulseChartTable extends SpeedChartTable {
  /**
   * 1-based row number of the marked impulse; 0 means none is marked.
   */
  int currentImpulse = 0;
  public ImpulseChartTable(TableModel model) {
    super(model);
    setRowSelectionAllowed(true);
  }

  public void clearSpeeds() {
    super.clearSpeeds();
    // Re-selects the stored impulse row after the superclass call, so the marker persists.
    if (currentImpulse > 0) setImpulse(currentImpulse);
  }

  public void clearImpulse() {
    if (currentImpulse > 0)
      removeRowSelectionInterval(currentImpulse - 1, currentImpulse - 1);
    currentImpulse = 0;
  }

  public void setImpulse(int impulseRow) {
    // Clears the old row first so only one impulse row is selected; impulse 5 selects row index 4.
    clearImpulse();
    if (impulseRow <= 0) return;
    addRowSelectionInterval(impulseRow - 1, impulseRow - 1);
    currentImpulse = impulseRow;
  }

  public TableCellRenderer getCellRenderer(int row, int column) {
    // A new wrapper is built on every call, around the superclass renderer.
    return new ImpulseChartCellRenderer(super.getCellRenderer(row, column));
  }

  public class ImpulseChartCellRenderer implements TableCellRenderer {
    TableCellRenderer wrappedRenderer;

    public ImpulseChartCellRenderer(TableCellRenderer wrappedRenderer) {
      this.wrappedRenderer = wrappedRenderer;
    }

    public Component getTableCellRendererComponent(JTable table,
                                                   Object value,
                                                   boolean isSelected,
                                                   boolean hasFocus,
                                                   int row, int column) {
      // Passes column selection as the selected flag, so a selected row does not get the wrapped
      // renderer's default selection colors.
      Component c = wrappedRenderer.getTableCellRendererComponent(
          table, value, table.isColumnSelected(column), hasFocus, row, column);
      if (table.isRowSelected(row))
        c.setBackground(Color.red);
				else if (!table.isColumnSelected(column)){
					if( "-".equals(value) ) c.setBackground(Color.lightGray);
					else c.setBackground(table.getBackground());			
				}
      return c;
    }
  }
}
