/*
 * Shows an SSD's boxes as table rows with Kind, Designation, X, Y and Hit On columns, and writes
 * cell edits back into the boxes. With no SSD the table has no rows. setSSD swaps the SSD and
 * fires a structure change, while insertRow and deleteRow change the SSD's box list and fire the
 * matching row events.
 */
package gub.plugins.game.sfb;

import javax.swing.table.AbstractTableModel;

public class SSDEditTableModel extends AbstractTableModel
{
    public SSDEditTableModel() {
        super();
    }

    public SSDEditTableModel(SSD s) {
        super();
        ssd = s;
    }

    public void setSSD(SSD s){
        ssd = s;
        fireTableStructureChanged();
    }

    @Override
	public int getRowCount() {
        if (ssd != null) {
            // There is one row per box, in the SSD's box index order.
            return ssd.getBoxCount();
        }
        else {
            return 0;
        }
    }

    @Override
	public int getColumnCount(){
        return columnNames.length;
    }
    
    @Override
	public Object getValueAt(int row, int column) {
        // Stays null when there is no SSD or no box at that row.
        Object o = null;
        if (ssd != null){
            SSD.Box b = ssd.getBox(row);
            if (b != null){
                switch (column){
                case 0:
                    o = b.getKindName();
                    break;
                case 1:
                    o = b.getDesignation();
                    break;
                case 2:
                    // X and Y are returned as Integer objects.
                    o = new Integer(b.getX());
                    break;
                case 3:
                    o = new Integer(b.getY());
                    break;
                case 4:
                    // The Hit On column only holds fixed text, and setValueAt ignores that column.
                    o = "Not Yet Implemented";
                    break;
                default:
                    o = "There is no such column";
                    break;                    
                }
            }
        }
        return o;
    }

    public String getColumnName(int column){
        String s = "unknown";
        switch (column){
        case 0:
            s = "Kind";
            break;
        case 1:
            s = "Designation";
            break;
        case 2:
            s = "X";
            break;
        case 3:
            s = "Y";
            break;
        case 4:
            s = "Hit On";
            break;     
        default:
            s = "There is no such column";
            break;
        }
        return s;
    }

    public void setValueAt(Object o, int row, int column)
    {
        SSD.Box b = ssd.getBox(row);
        if (b != null){
            switch (column){
            case 0: 
                b.setKindName(o.toString());
                break;
            case 1:
                b.setDesignation(o.toString());
                break;
            case 2: 
                // Text that is not a number throws NumberFormatException before setX runs, so the
                // box keeps its value.
                b.setX(Integer.parseInt(o.toString()));
                break;
            case 3:
                b.setY(Integer.parseInt(o.toString()));
                break;
            default:
                break;
            }
            // The row event fires for any column, including ones that changed nothing.
            fireTableRowsUpdated(row, row);
        }
    }

    /**
     * Every cell reports as editable, including Hit On.
     */
    public boolean isCellEditable(int row, int column){
        return true;
    }

    public void insertRow(){
        if (ssd != null){
            ssd.addBox();
            // Reports the insertion at the last index, read after the count grew: with 5 boxes,
            // addBox makes 6 and row 5 is announced.
            fireTableRowsInserted(getRowCount()-1, (getRowCount()-1));
        }
    }

    public void deleteRow(int row){
        if (ssd != null){
            ssd.removeBox(row);
            fireTableRowsDeleted(row, row);
        }
    }
    
    private SSD ssd = null;
    /**
     * The array length fixes the column count at five, while getColumnName keeps its own matching
     * switch.
     */
    private static String[] columnNames = {"Kind", "Designation", "X", "Y", "Hit On"};
}
