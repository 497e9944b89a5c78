/*
 * Displays the speed chart as a one-row table and highlights chosen speeds by selecting their
 * columns. Mouse input is turned off, so only setSpeed, setSpeeds and clearSpeed change the
 * highlight, and currentSpeeds records the highlighted speed strings.
 */
package gub.plugins.game.fc.ui;

import java.awt.AWTEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;

public class SpeedChartTable extends JTable {
    
    List currentSpeeds = new ArrayList();
    
    /**
     * Creates the table over the chart of available speeds.
     */
    public SpeedChartTable() {
	super(new SpeedChartTableModel());
        
        // With mouse events disabled and contains always false, clicks never reach the table and
        // cannot change the column selection.
        disableEvents(AWTEvent.MOUSE_EVENT_MASK);
        disableEvents(AWTEvent.MOUSE_MOTION_EVENT_MASK);

	setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
	setRowSelectionAllowed(false);
	setColumnSelectionAllowed(true);
    }

    public boolean contains(int x, int y) {
        return false;
    }
    
    /**
     * Clears the currently selected speed.
     */
    public void clearSpeeds() {
	clearSelection();
        currentSpeeds = new Vector();
    }
    
    /**
     * Adds a new set of speeds to be painted in selected. 
     */
    public void setSpeeds(String[] speeds) {
	clearSpeeds();
        
        // A null array clears the highlight and leaves currentSpeeds empty.
        if (speeds == null) {
            return;
        }
        
	for (int i = 0; i < speeds.length; i++) {
	    setSpeed(speeds[i]);
	}
    }
    
    /**
     * Adds a new set of speeds to be painted in selected. 
     */
    public void setSpeeds(List speeds) {
	clearSpeeds();

        // A null list does the same: the highlight is cleared and currentSpeeds is left empty.
        if (speeds == null) {
            return;
        }
        
	for (int i = 0; i < speeds.size(); i++) {
	    setSpeed((String)speeds.get(i));
	}
    }
    
    /**
     * Highlight a new speed 
     */
    public void setSpeed(String speed) {
        if (speed == null) return;
        
        SpeedChartTableModel model = (SpeedChartTableModel)getModel();
        int pos = model.convertSpeedToColumn(speed);
        
        // Unknown speeds map to -1 and are ignored. A speed already recorded is selected again but
        // not listed twice, and negative speeds such as "-16+1" highlight the same column as
        // "16+1".
        if (pos >= 0) {
	    addColumnSelectionInterval(pos,pos);

            if (!currentSpeeds.contains(speed)) currentSpeeds.add(speed);
        }
    }

    /**
     * Clear the selection for the column
     */
    public void clearSpeed(String speed) {
        SpeedChartTableModel model = (SpeedChartTableModel)getModel();
        int pos = model.convertSpeedToColumn(speed);
        
        if (pos >= 0) {
	    removeColumnSelectionInterval(pos,pos);
            
            // Removes one matching entry from the recorded list; an unknown speed changes nothing.
            currentSpeeds.remove(speed);
        }
    }
}
