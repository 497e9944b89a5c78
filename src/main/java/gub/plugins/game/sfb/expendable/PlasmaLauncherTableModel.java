/*
 * Swing table model with one row per PlasmaLauncher: its designator, an editable "Loaded With"
 * cell, then one Boolean column per PPT marking those used. The column count comes from the
 * largest PPT total, computed at construction. Edits go straight to the launchers and fire a cell
 * update.
 */
package gub.plugins.game.sfb.expendable;

import java.util.Vector;

import javax.swing.table.AbstractTableModel;

public class PlasmaLauncherTableModel extends AbstractTableModel {
    /**
     * Shown in place of null for unloaded tubes. setValueAt turns a null or isEmpty value back
     * into no load.
     */
    public static final ExpendableTypeDef empty = new ExpendableTypeDef();
    Vector tubes;
    int maxCols;
    
    public PlasmaLauncherTableModel(Vector tubes) {
        this.tubes = tubes;
        calcMaxCol();
    }

    /**
     * Computed only in the constructor, so tubes or totals changed later do not change
     * getColumnCount.
     */
    protected void calcMaxCol() {
        maxCols = 0;
        for(int i = 0; i < tubes.size(); i++) {
            PlasmaLauncher tube = (PlasmaLauncher)tubes.elementAt(i);
            maxCols = Math.max(maxCols, tube.getTotalPpts());
        }
    }
    
    public Class getColumnClass(int col) {
        // Column 0 is the designator and column 1 is the load. Every later column is a checkbox.
        if(col > 1) {
            return Boolean.class;
        }
        else {
            return Object.class;
        }
    }
    
    public String getColumnName(int col) {
        if(col == 0) {
            return "Launcher";
        }
        else if(col == 1) {
            return "Loaded With";
        }
        return "PPT Used";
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
    
    public Object getValueAt(int row, int col) {
        PlasmaLauncher tube = (PlasmaLauncher)tubes.elementAt(row);
        if(col == 0) {
            return tube.getDesignator();
        }
        else if(col == 1) {
            if(tube.getLoadedWith() == null) {
                return empty;
            }
            return tube.getLoadedWith();
        }
        // columns after the first two mark the PPTs already used
        if(col >= tube.getTotalPpts() - tube.getNumPptsLeft() + 2) {
            return Boolean.FALSE;
        }
        return Boolean.TRUE;
    }
    
    public boolean isCellEditable(int row, int col) {
        if(col == 1) {
            return true;
        }
        return false;
    }
    
    public void setValueAt(Object value, int row, int col) {
        PlasmaLauncher tube = (PlasmaLauncher)tubes.elementAt(row);
        if(col == 1) {
            ExpendableTypeDef def = (ExpendableTypeDef)value;
            if(def != null && !def.isEmpty()) {
                tube.setLoadedWith((ExpendableTypeDef)value);
            }
            else {
                tube.setLoadedWith(null);
            }
        }
        else if(col > 1) {
            // TRUE spends a PPT and FALSE returns one, whichever column received the value.
            if(((Boolean)value).booleanValue()) {
                tube.setNumPptsLeft(tube.getNumPptsLeft() - 1);
            }
            else {
                tube.setNumPptsLeft(tube.getNumPptsLeft() + 1);
            }
        }
        fireTableCellUpdated(row, col);
    }
}
