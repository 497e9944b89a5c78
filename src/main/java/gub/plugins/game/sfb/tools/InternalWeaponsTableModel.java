/*
 * Table model that keeps a fighter's internal weapons as a list of Weapon rows with number, kind
 * code and firing arc. loadInternalWeapons fills the list from the fighter's off-image boxes, the
 * editors change rows through setValueAt, and saveInternalWeapons replaces the fighter's off-image
 * boxes with the list. Values are shown as text through SSD's name and arc conversions and parsed
 * back the same way.
 */
package gub.plugins.game.sfb.tools;

import gub.plugins.game.sfb.FighterSSD;
import gub.plugins.game.sfb.SSD;

import java.util.ArrayList;

import javax.swing.table.AbstractTableModel;

public class InternalWeaponsTableModel extends AbstractTableModel
{
    public final static int WEAPON_NUMBER_COLUMN = 0;
    public final static int WEAPON_TYPE_COLUMN = 1;
    public final static int FIRING_ARC_COLUMN = 2;
    
    /**
     * A new row has number 0, type 0 and firing arc 0 until it is edited.
     */
    public static class Weapon
    {
        public int num;
        public int type;
        public int firingArc;
    }
    
    /**
     * Column titles, indexed by the column constants above; getColumnCount returns the matching 3.
     */
    public static String [] colNames = new String [] {
        "Weapon #",
        "Type",
        "Firing Arc"
    };
    
    ArrayList weapons;
    
    public InternalWeaponsTableModel()
    {
        super();
        weapons = new ArrayList();
    }
    
    /**
     * Replaces all rows. A null result from the fighter gives an empty table, and the change is
     * announced in both cases.
     */
    public void loadInternalWeapons(FighterSSD f)
    {
        FighterSSD.Box [] intW = f.findOffImageBoxes();
        weapons.clear();
        if (intW == null)
        {
            fireTableDataChanged();
            return;
        }
        for (int x=0; x<intW.length; x++)
        {
            Weapon w = new Weapon();
            w.firingArc = intW[x].getFiringArc();
            w.type = intW[x].getKind();
            w.num = intW[x].getWeaponNum();
            weapons.add(w);
        }
        fireTableDataChanged();
    }
    
    public void saveInternalWeapons(FighterSSD f)
    {
        // Existing off-image boxes are removed before the rows are written back, so saving twice
        // doesn't duplicate them.
        f.removeOffImageBoxes();
        for (int x=0; x<weapons.size(); x++)
        {
            Weapon w = (Weapon)weapons.get(x);
            // Each row becomes a box at X -1 and Y equal to minus its row index: row 0 goes to
            // (-1, 0) and row 2 to (-1, -2).
            f.addBox(-1,x*-1,w.firingArc,(short)w.type,(short)w.num);
        }
    }
    
    public int getRowCount()
    {
        return(weapons.size());
    }

    public int getColumnCount()
    {
        return(3);
    }

    public String getColumnName(int columnIndex)
    {
        return(colNames[columnIndex]);

    }
    
    public Object getValueAt(int rowIndex, int columnIndex)
    {
        Weapon w = (Weapon)weapons.get(rowIndex);
        switch (columnIndex)
        {
        case WEAPON_NUMBER_COLUMN:
            return(""+w.num);
        case WEAPON_TYPE_COLUMN:
            return(SSD.getKindName(w.type));
        case FIRING_ARC_COLUMN:
            return(SSD.getFiringArcString(w.firingArc));
        default:
            return(null);
        }
    }
    
    /**
     * Parses the editor's text back into the row. Text that fails to parse, an unknown kind name
     * or a failing arc conversion leaves the row unchanged and fires no update.
     */
    public void setValueAt(Object aValue, int rowIndex, int columnIndex)
    {
        Weapon w = (Weapon)weapons.get(rowIndex);
        switch (columnIndex)
        {
        case WEAPON_NUMBER_COLUMN:
            try
            {
                w.num = Integer.valueOf((String)aValue);
                fireTableCellUpdated(rowIndex,columnIndex);
            }
            catch (Throwable t)
            {
                // invalid input leaves the value unchanged
            }
            break;
        case WEAPON_TYPE_COLUMN:
            try
            {
                // A null result means the name is not a known kind, so the type is kept.
                Integer kind = SSD.getKindInt((String)aValue);
                if (kind != null)
                {
                    w.type = kind;
                    fireTableCellUpdated(rowIndex,columnIndex);
                }
            }
            catch (Throwable t)
            {
                // invalid input leaves the value unchanged
            }
            break;
        case FIRING_ARC_COLUMN:
            try
            {
                w.firingArc = SSD.convertStringToFiringArc((String)aValue);
                fireTableCellUpdated(rowIndex,columnIndex);
            }
            catch (Throwable t)
            {
                // invalid input leaves the value unchanged
            }
            break;
        }
    }
    
    /**
     * Every cell is editable, including the firing arc, which uses the default text editor.
     */
    public boolean isCellEditable(int rowIndex, int columnIndex)
    {
        return(true);
    }
    
    public void addRow()
    {
        Weapon weapon = new Weapon();
        weapons.add(weapon);
        // The row is appended, so the inserted range is the last index alone.
        fireTableRowsInserted(weapons.size()-1,weapons.size()-1);
    }
    
    /**
     * The index must be a valid row. Rows after it move up by one.
     */
    public void deleteRow(int r)
    {
        weapons.remove(r);
        fireTableRowsDeleted(r,r);
    }
    
}
