/*
 * Table model behind the blossom dialog, with one row per ScatterPackTargetSelection built from
 * the ExpendableTypeDef choices. rename regenerates every name from the prefix, starting number
 * and impulse. setValueAt lets an edit to the first row's direction or target spread to the other
 * rows while they are still untouched. checkDupNames and getTargetSelection serve the dialog's OK
 * path.
 */
package gub.plugins.game.sfb.gp;

import gub.GameController;
import gub.Util;
import gub.gp.GamePieceSelectInfo;
import gub.plugins.game.sfb.SFBPlugin;
import gub.plugins.game.sfb.expendable.ExpendableTypeDef;

import java.util.Vector;

import javax.swing.table.AbstractTableModel;

public class ScatterPackTableModel extends AbstractTableModel
{
    public final static int NAME_COLUMN = 0;
    public final static int TYPE_COLUMN = 1;
    public final static int FACING_COLUMN = 2;
    public final static int TARGET_COLUMN = 3;

    Vector ScatterPackTargetSelections = new Vector();
    boolean prevIncludeUnitName;

    String unitName;

    public ScatterPackTableModel(String unitName, Vector v )
    {
	this.unitName = unitName;
	init( v );
    }

    protected void init(Vector choices)
    {
	// A null choices vector leaves the table empty.
	if( choices == null)
	    return;
	for(int idx = 0; idx < choices.size(); idx++)
	    {
		ScatterPackTargetSelection sps =
			new ScatterPackTargetSelection((ExpendableTypeDef)choices.elementAt(idx));
		
                ScatterPackTargetSelections.addElement( sps );
		    
	    }
    }
    public void rename(String prfx, int startingWith, String impulse, boolean incName)
    {
	String name;

	// With incName, unit "U1", prefix "SP", start 4 and impulse ".3.5", row 0 gets "U1-SP" +
	// formatInteger(4, 3) + ".3.5" and row 1 uses 5, and so on for each row.
	if( incName ) {
	    name = unitName + "-" + prfx;
	} else {
	    name = prfx;
	}

	for( int idx = 0; idx < ScatterPackTargetSelections.size(); idx++ ) {
	    ((ScatterPackTargetSelection)ScatterPackTargetSelections.elementAt(idx)).setName(
                name + Util.formatInteger(startingWith + idx, SFBPlugin.NUM_OF_SW_DIGITS) + impulse );
	}

	prevIncludeUnitName = incName;

	fireTableRowsUpdated( 0, ScatterPackTargetSelections.size());
    }

    /**
     * Returns false as soon as any row name equals the label of an existing piece.
     */
    public boolean checkDupNames(GameController gc)
    {
	for(int idx = 0; idx < ScatterPackTargetSelections.size(); idx++ ) {
	    if( gc.gamePieceExistsByAttribute("label", 
		     ((ScatterPackTargetSelection)ScatterPackTargetSelections.elementAt(idx)).getName()))
		return false;
	} 
	return true;
   } 
    public ScatterPackTargetSelection []getTargetSelection()
    {
	// copyInto gives callers an array separate from the vector, but the selection objects in it
	// are the same ones the table edits.
	ScatterPackTargetSelection []x = new ScatterPackTargetSelection[ScatterPackTargetSelections.size()];
	ScatterPackTargetSelections.copyInto(x);
	return x;
    }

    public String getColumnName(int column)
    {
	if( column == NAME_COLUMN )
	    return "Name";
	if( column == TYPE_COLUMN )
	    return "Type";
	if( column == FACING_COLUMN )
	    return "Direction";
	if( column == TARGET_COLUMN )
	    return "Target";

	return "";
    }
    public int getColumnCount()
    { 
	if( ScatterPackTargetSelections == null )
	    return 0;
	return 4;
    }
    public int getRowCount()
    {
	if( ScatterPackTargetSelections == null )
	    return 0;

	return ScatterPackTargetSelections.size();
    }
    public Object getValueAt(int row, int col)
    {
	ScatterPackTargetSelection sps = (ScatterPackTargetSelection)ScatterPackTargetSelections.elementAt(row);
	
	if( col == NAME_COLUMN )
	    return sps.getName();
	if( col == TYPE_COLUMN )
	    return sps.getExpendableTypeDef();
	if( col == FACING_COLUMN )
	    return sps.getFacing();
	if( col == TARGET_COLUMN )
	    return sps.getTarget();
	return null;
    }
    public boolean isCellEditable(int row, int col)
    {
	// Name and type are read-only; only direction and target can be edited.
	if( col < FACING_COLUMN )
	    return false;
	return true;
    }
    public void setValueAt(Object value, int row, int col)
    {
	ScatterPackTargetSelection sps = 
		(ScatterPackTargetSelection)ScatterPackTargetSelections.elementAt(row);
	
	if( col == FACING_COLUMN ) {
	    sps.setFacing( (String)value);
	    // An edit to row 0 copies its facing to all other rows only while every other row still
	    // faces "D". For example, with rows 1 to 3 all at D, setting row 0 to B turns every row to
	    // B; changing row 0 to C afterwards changes row 0 alone, because the others are no longer
	    // D.
	    if( row == 0 ) {
		boolean changeAll = true;
		for( int idx = 1; idx < ScatterPackTargetSelections.size(); idx++ ) {
		    if( !"D".equals(
			((ScatterPackTargetSelection)ScatterPackTargetSelections.elementAt(idx)).getFacing())){ 
			changeAll = false;
			break;
		    }
		}
		if( changeAll == true ) {
		    for( int idx = 1; idx < ScatterPackTargetSelections.size(); idx++ ) {
			((ScatterPackTargetSelection)ScatterPackTargetSelections.elementAt(idx)).setFacing((String)value);
		    }
		    fireTableRowsUpdated( 0, ScatterPackTargetSelections.size());
		}
	    }
	} else if( col == TARGET_COLUMN ) {
	    sps.setTarget( (GamePieceSelectInfo)value );
	    // Targets spread the same way, but here the test is that no other row has a target yet.
	    if( row == 0 ) {
		boolean changeAll = true;
		for( int idx = 1; idx < ScatterPackTargetSelections.size(); idx++ ) {
		    if( ((ScatterPackTargetSelection)ScatterPackTargetSelections.elementAt(idx)).getTarget() != 
                        null){ 
			changeAll = false;
			break;
		    }
		}
		if( changeAll == true ) {
		    for( int idx = 1; idx < ScatterPackTargetSelections.size(); idx++ ) {
			((ScatterPackTargetSelection)ScatterPackTargetSelections.elementAt(idx)).setTarget((GamePieceSelectInfo)value);
		    }
		    fireTableRowsUpdated( 0, ScatterPackTargetSelections.size());
		}
	    }
	} 
    }
}
