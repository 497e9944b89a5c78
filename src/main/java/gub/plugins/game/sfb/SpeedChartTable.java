/*
 * Shows one or more speeds on a speed chart by selecting the matching columns, and keeps the shown
 * speeds in currentSpeeds. Mouse events are disabled and contains reports no hits, so only the set
 * and clear methods change the selection. The model must be a SpeedChartTableModel, which maps
 * speeds to columns.
 */
package gub.plugins.game.sfb;

import java.awt.AWTEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.TableModel;

public class SpeedChartTable extends JTable {
  List currentSpeeds = new ArrayList();
  
  public SpeedChartTable(TableModel tableModel) {
    super(tableModel);
    disableEvents(AWTEvent.MOUSE_EVENT_MASK);
    disableEvents(AWTEvent.MOUSE_MOTION_EVENT_MASK);
    setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
    setRowSelectionAllowed(false);
    setColumnSelectionAllowed(true);
  }

  public boolean contains(int row, int col) {
    return false;
  }

  /**
   * Clears both the column selection and the speed list.
   */
  public void clearSpeeds() {
    clearSelection();
    currentSpeeds = new Vector();
  }

  /**
   * A null array clears the chart and leaves the list empty.
   */
  public void setSpeeds(int[] speeds) {
    clearSpeeds();
    if (speeds == null) {
      return;
    }
    
    for (int i=0;i<speeds.length;i++) {
      setSpeed(speeds[i]);
    }
    
    repaint();
  }

  public void setSpeeds(List speeds) {
    clearSpeeds();
    if (speeds == null) {
      return;
    }
    
    for (int i=0;i<speeds.size();i++) {
      setSpeed((Integer)speeds.get(i));
    }
    
    repaint();
  }

  public void setSpeed(int speed) {
    setSpeed(new Integer(speed));
  }
  
  /**
   * Speeds outside the chart's range map to -1 and are ignored, and a repeated speed is added to
   * the list again. With 32 impulses, speed 10 selects column 22.
   */
  public void setSpeed(Integer newSpeed) {
    if (newSpeed == null) {
      return;
    }
    
    SpeedChartTableModel m = (SpeedChartTableModel) getModel();
    int col = m.convertSpeedToColumn(newSpeed.intValue());
    
    if (col >= 0) {
      addColumnSelectionInterval(col, col);
      currentSpeeds.add(newSpeed);
    }
  }
  
  /**
   * Removes one equal entry from the list; a speed outside the chart changes nothing.
   */
  public void clearSpeed(int oldSpeed) {
    Integer currSpeed = new Integer(oldSpeed);
    SpeedChartTableModel m = (SpeedChartTableModel) getModel();
    int col = m.convertSpeedToColumn(oldSpeed);
    
    if (col >= 0) {
      removeColumnSelectionInterval(col, col);
      currentSpeeds.remove(currSpeed);
    }
  }
}
