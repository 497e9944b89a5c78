/*
 * Supplies the fixed speed chart as a single read-only row of 14 labelled columns, and maps a
 * speed label, positive or negative, to its column.
 */
package gub.plugins.game.fc.ui;

import javax.swing.table.AbstractTableModel;

public class SpeedChartTableModel extends AbstractTableModel {
    
    static final String[] speedsAvailable = {
        "24+1","24",
        "16+2","16+1","16",
        "08+3","08+2","08+1","08",
        "00+4","00+3","00+2","00+1","00"};
    
    static final String[] negativeSpeedsAvailable = {
        "-24+1","-24",
        "-16+2","-16+1","-16",
        "-08+3","-08+2","-08+1","-08",
        "00+4","00+3","00+2","00+1","00"};

    public SpeedChartTableModel() {
        super();
    }
    
    /**
     * Both arrays are checked at the same index, so a negative label returns its positive twin's
     * column: "-08+2" gives 6, like "08+2". Anything else gives -1.
     */
    public int convertSpeedToColumn(String speed) {
        for (int i = 0; i < speedsAvailable.length; i++) {
            if (speedsAvailable[i].equals(speed)) return i;
            
            if (negativeSpeedsAvailable[i].equals(speed)) return i;
        }
	return -1;
    }

    public String getColumnName(int col) {
        return speedsAvailable[col];
    }
    
    public int getColumnCount() {
        return speedsAvailable.length;
    }

    public int getRowCount() {
        return 1;
    }
    
    /**
     * The header and the cell both show the positive labels, even when a negative speed is
     * highlighted.
     */
    public Object getValueAt(int row, int col) {
        return speedsAvailable[col];
    }
    
    public boolean isCellEditable(int row, int col) {
        return false;
    }
}
