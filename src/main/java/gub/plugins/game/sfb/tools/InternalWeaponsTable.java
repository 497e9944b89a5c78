/*
 * Swing table for editing a fighter's internal weapons, backed by an InternalWeaponsTableModel
 * that holds one row per weapon. It installs list editors for the weapon number and type columns,
 * and adds or deletes rows while keeping a row selected. Loading and saving are passed straight
 * through to the model, which reads from and rewrites the off-image boxes of a FighterSSD.
 */
package gub.plugins.game.sfb.tools;

import gub.plugins.game.sfb.FighterSSD;
import gub.plugins.game.sfb.SSD;

import java.util.Collections;
import java.util.Vector;

import javax.swing.JTable;

import pd.pfranz.ui.ListCellEditor;

public class InternalWeaponsTable extends JTable
{
    /**
     * Choices "0" to "99" for the weapon number editor, built once when the class loads.
     */
    public static String [] nums;
    
    static
    {
        nums = new String[100];
        for (int x=0; x<100; x++)
        {
            nums[x] = ""+x;
        }
    }
    
    public InternalWeaponsTable()
    {
        super(new InternalWeaponsTableModel());
        initEditors();
    }
    
    protected final void initEditors()
    {
        ListCellEditor typeCombo = new ListCellEditor(nums);
        Vector<String> str = new Vector<String>();
        // Type choices are the kind names returned for group 2, sorted alphabetically. The firing
        // arc column keeps the default editor.
        str.addAll(SSD.getKindNames((short)2));
        Collections.sort(str);
        ListCellEditor weaponEdComp = new ListCellEditor(str);
        getTableHeader().getColumnModel().getColumn(InternalWeaponsTableModel.WEAPON_NUMBER_COLUMN).setCellEditor(typeCombo);
        getTableHeader().getColumnModel().getColumn(InternalWeaponsTableModel.WEAPON_TYPE_COLUMN).setCellEditor(weaponEdComp);
    }
    
    /**
     * Selects the new row, which the model always appends at the end.
     */
    public void addRow()
    {
        ((InternalWeaponsTableModel)this.getModel()).addRow();
        this.getSelectionModel().setSelectionInterval(this.getModel().getRowCount()-1, this.getModel().getRowCount()-1);
    }
    
    public void deleteCurrentRow()
    {
        // An open edit is committed or cancelled first, so it can't be applied to a row that is
        // removed or shifted.
        if (this.isEditing())
        {
            this.getCellEditor().stopCellEditing();
        }
        int r = this.getSelectedRow();
        if (r < 0)
        {
            return;
        }
        ((InternalWeaponsTableModel)this.getModel()).deleteRow(r);
        // Keeps a selection: removing row 4 of 5 selects the new last row 3. Otherwise the same
        // index stays selected, which is now the row that followed the deleted one.
        if (this.getModel().getRowCount() > 0)
        {
            if (r >= this.getModel().getRowCount())
            {
                this.getSelectionModel().setSelectionInterval(this.getModel().getRowCount()-1, this.getModel().getRowCount()-1);
            }
            else
            {
                this.getSelectionModel().setSelectionInterval(r, r);
            }
        }
    }
    
    public void loadInternalWeapons(FighterSSD f)
    {
        ((InternalWeaponsTableModel)this.getModel()).loadInternalWeapons(f);
    }
    
    public void saveInternalWeapons(FighterSSD f)
    {
        ((InternalWeaponsTableModel)this.getModel()).saveInternalWeapons(f);
    }
}
