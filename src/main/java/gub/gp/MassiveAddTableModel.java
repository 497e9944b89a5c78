/*
 * Table model that keeps MassiveAddEntry rows and maps each column index to one entry property.
 * The unit count is column 0 and the location column 1. Stack type at 2 and stack name at 3 are
 * optional. Then come one column per breakdown part and one per editable field. Every cell is
 * editable, and a new row copies the location, stack and first breakdown part from the row above.
 */
package gub.gp;

import gub.plugins.game.GamePlugin;

import java.util.Vector;

import javax.swing.table.AbstractTableModel;

import pd.pfranz.map.IllegalLocationException;
import pd.pfranz.map.Map;

public class MassiveAddTableModel extends AbstractTableModel { 

    /**
     * A null stack name means the model has no stack columns.
     */
    public MassiveAddTableModel(String[] breakDownCols, String fields[], GamePlugin.ColumnDescriptionList colHeadings) {
        this(null, null, breakDownCols, fields, colHeadings);
    }

    public MassiveAddTableModel(String stackName, GamePlugin.GamePieceDefinition emptyPieceDef, String[] breakDownCols, String fields[], GamePlugin.ColumnDescriptionList colHeadings) {
        this.stackName = stackName;
        this.emptyPieceDef = emptyPieceDef;
        this.breakDownCols = breakDownCols;
        this.editableFields = fields;
        this.colHeadings = colHeadings;
        // With a stack name, two breakdown parts and three fields, the breakdown columns are 4 and
        // 5, the fields 6 to 8, and getColumnCount gives 9. Without a stack name the breakdown
        // starts at 2.
        this.stackTypeColumn = (stackName != null)? 2:-1;
        this.stackNameColumn = (stackName != null)? 3:-1;
        this.startBreakdownColumn = 1 + ((stackName != null)? 3:1);
    }

    public int getStartBreakDownColumn() {
        return startBreakdownColumn;
    }

    public int getStackNameColumn() {
        return stackNameColumn;
    }

    public int getStackTypeColumn() {
        return stackTypeColumn;
    }

    public int getColumnCount() {
        return startBreakdownColumn + breakDownCols.length + editableFields.length;
    }  

    /**
     * Stack columns are tested before the breakdown range, because that range test accepts any
     * column above 1. Otherwise columns 2 and 3 would index breakDownCols with a negative number.
     * Columns past the breakdown range take their heading from colHeadings by field name.
     */
    public String getColumnName(int col) {
        if (col == NUM_UNITS_COLUMN) {
            return "Num Of Units";
        }
        if (col == LOCATION_COLUMN) {
            return "Location";
        }
        if (col == stackNameColumn) {
            return stackName+" Name";
        }
        if (col == stackTypeColumn) {
            return stackName+" Type";
        }
        if ((col > LOCATION_COLUMN) && (col < startBreakdownColumn + breakDownCols.length)) {
            return breakDownCols[col - startBreakdownColumn];
        }
        return colHeadings.getColumnHeading(editableFields[col - startBreakdownColumn - breakDownCols.length]);
    }

    public int getRowCount() {
        return entries.size();
    }

    public boolean isCellEditable(int row, int col) {
        return true;
    }

    public Object getValueAt(int row, int col) {
        MassiveAddEntry entry = (MassiveAddEntry)entries.elementAt(row);
        if (col == NUM_UNITS_COLUMN) {
            if (entry.getNumOfUnits() == 0) {
                return "";
            }
            return ""+entry.getNumOfUnits();
        }
        if (col == stackNameColumn) {
            return entry.getStackName();               
        }
        // A row without a stack type shows the empty definition, which is index 0 of the stack
        // type editor list.
        if (col == stackTypeColumn) {
            if (entry.getStackDefinition() == null) {
                return emptyPieceDef;
            } else {
                return entry.getStackDefinition();
            }
        }
        if (col == LOCATION_COLUMN) {
            return entry.getLocation();
        }
        if ((col > LOCATION_COLUMN) && (col < startBreakdownColumn + breakDownCols.length)) {
            return entry.getBreakDownPart(col - startBreakdownColumn);
        }
        return entry.getField(col - startBreakdownColumn - breakDownCols.length);
    }

    public void setValueAt(Object o, int row, int col) {
        MassiveAddEntry entry = (MassiveAddEntry)entries.elementAt(row); 
        String value = null;
        // Only the stack type column carries a definition object; every other column's value is
        // cast to String.
        if (col != stackTypeColumn) {
            value = (String)o;
        }
        if (col == NUM_UNITS_COLUMN) {
            // An empty cell stores 0. Text that does not parse throws, the exception is ignored,
            // and control falls through to the update below with the count unchanged.
            try {
                if ((value == null) || ("".equals(value))) {
                    entry.setNumOfUnits(0);
                } else {
                    entry.setNumOfUnits(Integer.valueOf(value).intValue());  
                }
                fireTableCellUpdated(row, col);
                return;
            } catch (Throwable t) { 
            }
       } else if (col == LOCATION_COLUMN) {
           entry.setLocation(value);
       } else if (col == stackNameColumn) {
           entry.setStackName(value);
       } else if (col == stackTypeColumn) {
            GamePlugin.GamePieceDefinition t = (GamePlugin.GamePieceDefinition)o;
            // Empty definitions are stored as null, which createStackPiece treats as having no
            // stack type.
            if ((t == null) || (t.isEmpty())) {
                entry.setStackDefinition(null);
            } else {
                entry.setStackDefinition(t);
            }
       } else if ((col > LOCATION_COLUMN) && (col < startBreakdownColumn + breakDownCols.length)) {
           entry.setBreakDownPart(col - startBreakdownColumn, value);
       } else {
           entry.setField(col - startBreakdownColumn - breakDownCols.length, value);
       }
       fireTableCellUpdated(row, col);
    }

    public void deleteRow(int row) {
        entries.removeElementAt(row);
        fireTableRowsDeleted(row, row);
    }

    /**
     * Copying from the last row lets several rows share a location and stack, so only the later
     * breakdown parts and counts need retyping.
     */
    public void addRow() {
        MassiveAddEntry entry = new MassiveAddEntry(breakDownCols.length, editableFields.length);
        if (entries.size() > 0) {
            MassiveAddEntry last = (MassiveAddEntry)entries.lastElement();
            entry.setLocation(last.getLocation());
            entry.setStackDefinition(last.getStackDefinition());
            entry.setStackName(last.getStackName());
            entry.setBreakDownPart(0, last.getBreakDownPart(0));
        }
        entries.addElement(entry);
        fireTableRowsInserted(entries.size() - 1, entries.size() - 1);
    }

    /**
     * The array holds the model's own entry objects, so changing them changes the rows.
     */
    public MassiveAddEntry[] getEntries(Map map) throws IllegalLocationException {
        MassiveAddEntry[] result = new MassiveAddEntry[entries.size()];
        entries.copyInto(result);
        return result;
    }

    /**
     * One MassiveAddEntry per row, in display order.
     */
    Vector entries = new Vector();
    String[] breakDownCols;
    String[] editableFields;
    String stackName;
    /**
     * Column layout fixed by the constructor; -1 marks stack columns that do not exist.
     */
    int startBreakdownColumn;
    int stackNameColumn = -1;
    int stackTypeColumn = -1;
    GamePlugin.ColumnDescriptionList colHeadings;
    GamePlugin.GamePieceDefinition emptyPieceDef;

    public static final int NUM_UNITS_COLUMN = 0;
    public static final int LOCATION_COLUMN = 1;
}
