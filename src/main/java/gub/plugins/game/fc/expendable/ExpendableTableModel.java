/*
 * Swing table model with one row per ExpendableBox: column 0 shows the box label, and columns 1 to
 * maxCols show slot column-1 as an ExpendableTypeWrapper. Edits reach setValueAt, which removes,
 * appends through addDrone or replaces through setDrone, checking the ExpendableBoxDef limits and
 * showing an error dialog parented on the table given to setTable. Per-row dropdown choices come
 * from getExpendableList, which selects a wrapper list by SSD box kind. isCellEditable and
 * isInverse share the per-row maximum so the renderer can show out-of-range slots reversed while
 * editing.
 */
package gub.plugins.game.fc.expendable;

import gub.plugins.game.fc.FCPlugin;
import gub.plugins.game.fc.SSD;

import java.util.Vector;

import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

public class ExpendableTableModel extends AbstractTableModel {
	Vector boxes;
	/**
	 * Computed once in the constructor from the definitions registered at that moment; boxes added
	 * later, or definitions loaded later, do not change the column count.
	 */
	int maxCols;
	boolean editable;
	/**
	 * Used only as the parent of error dialogs; it stays null until setTable is called.
	 */
	JTable table;
  FCPlugin plugin;
	
	public ExpendableTableModel(FCPlugin plugin,Vector boxes) {
		this.boxes = boxes;
		this.plugin = plugin;
		calcMaxCol();
	}
	
	public FCPlugin getPlugin() {
	  return plugin;	
	}
	
	public void setTable(JTable table) {
		this.table = table;
	}
	public ExpendableTypeWrapper[] getExpendableList(int row) {
		ExpendableBox box = getExpendableBox(row);
		ExpendableBoxDef bdf = null;
		// The first matching box kind wins, so the order of these checks decides which list a box
		// that matches several kinds receives; boxes of no listed kind get the empty-wrapper list.
		if (SSD.isDroneBox(box.getBoxType())) {
		  return Drone.getDroneWrapperList();
		} else if (SSD.isPlasmaRackBox(box.getBoxType())) {
			return Plasma.getPlasmaWrapperList();
		} else if (SSD.isPlasmaBox(box.getBoxType())) {
			return Plasma.getPlasmaRackWrapperList();
		} else {
		  return ExpendableTypeWrapper.getEmptyWrapperList();
		}
	}
	
	protected void calcMaxCol() {
		maxCols = 0;
		if (boxes == null) return;
		for (int x = 0;x < boxes.size();x++) {
			ExpendableBoxDef bdf = 
			  ExpendableBoxDef.getDefinition(((ExpendableBox)boxes.elementAt(x)).getBoxType());
			if (bdf != null) {
			  // Adding .5 to an int and casting back truncates to the same int, so a maximum of 4
			  // gives 4 columns.
			  maxCols = Math.max(maxCols, (int)(bdf.getMaxNumOfContainers() + .5));
			  bdf = null;
			}
		}
	}
	
	protected int getMaxColumn(int row) {
		if (boxes == null) return 0;
		ExpendableBoxDef bdf = 
		  ExpendableBoxDef.getDefinition(((ExpendableBox)boxes.elementAt(row)).getBoxType());
		if (bdf == null) return 0;
		// A box with no registered definition gets 0, so none of its slot columns is editable.
		return (int)(bdf.getMaxNumOfContainers() + .5);
	}
	
	public ExpendableBox getExpendableBox(int row) {
		return (ExpendableBox) boxes.elementAt(row);
	}
	
	public ExpendableTypeDef getExpendableTypeDef(int row,int column) {
		ExpendableBox box = getExpendableBox(row);
		if (box == null) return null;
		// Here column is a zero-based slot index, not a table column, unlike getValueAt and
		// setDrone, which subtract 1 from a table column.
		if (box.getNumOfExpendables() <= column) return null;
		return box.getExpendable(column);		
	}
	
	public void removeExpendableTypeDef(int row,int column) {
		ExpendableBox box = getExpendableBox(row);
		if (box == null) return;
		if (box.getNumOfExpendables() <= column) return;
		box.removeExpendable(column);
		fireTableRowsUpdated(row,row);
	}
	
	public void addExpendableTypeDef(int row,ExpendableTypeDef exp) {
		ExpendableBox box = getExpendableBox(row);
		if (box == null) return;
		box.addExpendable(exp);
		fireTableRowsUpdated(row,row);
	}
	
	public void setExpendableTypeDef(int x,int y,ExpendableTypeDef contain) {
		ExpendableBox box = getExpendableBox(x);
		if (box == null) return;
	  // An index at or past the end appends instead; for example, with 2 items and y = 5 the item
	  // lands in slot 2, shown in table column 3.
	  if (box.getNumOfExpendables() <= y) {
	  	box.addExpendable(contain);
	  	fireTableRowsUpdated(x,x);
	  }	else {	
	    box.setExpendable(y,contain);
	    // The table column is slot + 1 because column 0 holds the designator.
	    fireTableCellUpdated(x,y + 1);	
	  }
	}
	
	public String getColumnName(int x) {
		if (x == 0) {
			return "Designator";
		} else {
			return "" + x;
		}
	}
	
	public int getColumnCount() {
		if (boxes == null) {
			return 0;
		} else {
	    // One extra column for the designator.
	    return maxCols + 1;
		}
	}

	public int getRowCount() {
		if (boxes == null) {
			return 0;
		} else {
			return boxes.size();
		}
	}

	public Object getValueAt(int rowIndex,int columnIndex) {
		ExpendableBox box = (ExpendableBox) boxes.elementAt(rowIndex);
		if (columnIndex == 0) {
			return box.getLabel();
		} else if (columnIndex > box.getNumOfExpendables()) {
			return ExpendableTypeWrapper.emptyWrapper;
		} else {
			return new ExpendableTypeWrapper(box.getExpendable(columnIndex - 1));
		}
	}
	
	public boolean isCellEditable(int row,int col) {
		if (col == 0) return false;
		if (editable) {
			// A row may allow fewer slots than maxCols; for example, a row maximum of 2 with
			// maxCols 4 leaves columns 3 and 4 locked.
			if (col <= getMaxColumn(row)) return true;
			return false;
		} else {
			return false;
		}
	}
	
	public boolean isInverse(int row,int col) {
		if (col == 0) return false;
		if (editable) {
			// While editing, exactly the locked slot columns of a row are inverse, so the renderer
			// reverses their colours.
			return !isCellEditable(row,col);
		} else {
		  return false;
		}
	}
	
	public void clearExpendables(int row) {
		ExpendableBox box = (ExpendableBox) boxes.elementAt(row);
		// Empties the box from the front and fires a single row update at the end.
		while (box.getNumOfExpendables() > 0) {
		  box.removeExpendable(0);
		}
		fireTableRowsUpdated(row,row);
	}
	
	public boolean isRoomForDrone(int row,ExpendableTypeDef drone) {
  	ExpendableBox box = (ExpendableBox) boxes.elementAt(row);

  	ExpendableBoxDef def = ExpendableBoxDef.getDefinition(box.getBoxType());
  	if (drone == null) return false;
  	if (def == null) return false;
  	ExpendableType type = ExpendableType.getType(def.getExpendableType());
  	// Unlike addDrone, this checks only total size and count, not the minimum or maximum container
  	// size, and shows no dialog. For example, with size 6, 4 used and a drone of 2, 6 < 6 is
  	// false, so the size check passes.
  	if (def.getSize() < (box.getTotalSizeUsed() + drone.getSize())) {
  		return false;
  	} else if ((box.getNumOfExpendables() + 1) > def.getMaxNumOfContainers()) {
  		return false;
  	} else {
  		return true;
  	}
	}
	
	public boolean addDrone(int row,ExpendableTypeDef contain) {
  	ExpendableBox box = (ExpendableBox) boxes.elementAt(row);

  	ExpendableBoxDef def = ExpendableBoxDef.getDefinition(box.getBoxType());
  	if (contain == null) return false;
  	if (def == null) return false;
  	ExpendableType type = ExpendableType.getType(def.getExpendableType());
  	// The checks run in order (total room, too large, too small, slot count), and only the first
  	// failing one shows its dialog. For example, with size 6 and 5 used, a 2-size item fails on
  	// room even if it is also too large.
  	if (def.getSize() < (box.getTotalSizeUsed() + contain.getSize())) {
  		JOptionPane.showMessageDialog(table,
  			"Drone/Missile selected will not fit in the rack. Not enough room",
  			"Not Enough Room",JOptionPane.ERROR_MESSAGE);
  		return false;
  	} else if (contain.getSize() > def.getMaxContainerSize()) {
  		JOptionPane.showMessageDialog(table,
  			"Drone/Missile selected is too large for the rack. Too Large.",
  			"Too Large to fit",JOptionPane.ERROR_MESSAGE);
  		return false;
  	} else if (contain.getSize() < def.getMinContainerSize()) {
  		JOptionPane.showMessageDialog(table,
  				"Drone/Missile selected is too small for the rack. Too small.",
  				"Too Small to fit",JOptionPane.ERROR_MESSAGE);
  			return false;
  	} else if ((box.getNumOfExpendables() + 1) > def.getMaxNumOfContainers()) {
  		JOptionPane.showMessageDialog(table,
  			"Drone/Missile selected will not fit in the rack. Not more spaces left",
  			"No Space Left",JOptionPane.ERROR_MESSAGE);
  		return false;
  	} else {
  		box.addExpendable(contain);
  		// setValueAt fires a second row update when this returns true.
  		fireTableRowsUpdated(row,row);
  		return true;
  	}
	}
  
	public boolean setDrone(int row,int column,ExpendableTypeDef contain) {
  	ExpendableBox box = (ExpendableBox) boxes.elementAt(row);

  	ExpendableBoxDef def = ExpendableBoxDef.getDefinition(box.getBoxType());
  	// Takes a table column, so the slot is column-1 and must already exist; setValueAt calls this
  	// only when columnIndex is within the stored count.
  	ExpendableTypeDef current = box.getExpendable(column-1);

  	// There is no count check, because replacing keeps the count unchanged; a box type with no
  	// definition returns false without a dialog.
  	if (def != null) {
  		ExpendableType type = ExpendableType.getType(def.getExpendableType());
  		float size = current.getSize();
  		// The current item's size is freed first. For example, with capacity 6, 5 used, a current
  		// item of 2 and a new item of 3, 5 - 2 + 3 = 6, which is not above 6, so the new item
  		// fits.
  		if (def.getSize() < (box.getTotalSizeUsed() - size + contain.getSize())) {
  			JOptionPane.showMessageDialog(table,
  				"Drone/Missile selected will not fit in the rack. Not enough room",
  				"Not Enough Room",JOptionPane.ERROR_MESSAGE);
  			return false;
  		} else if (contain.getSize() > def.getMaxContainerSize()) {
  			System.out.println("container.size = " + contain.getSize() +
  				" Box Def max size = " + def.getMaxContainerSize());
  			JOptionPane.showMessageDialog(table,
  				"Drone/Missile selected is too large for the rack. Too Large.",
  				"Too Large to fit",JOptionPane.ERROR_MESSAGE);
  			return false;
  		} else if (contain.getSize() < def.getMinContainerSize()) {
  			JOptionPane.showMessageDialog(table,
  					"Drone/Missile selected is too small for the rack. Too small.",
  					"Too Small to fit",JOptionPane.ERROR_MESSAGE);
  			return false;
  		} else {
  			// No event is fired here; setValueAt fires it on success.
  			box.setExpendable(column-1,contain);
  			return true;
  		}
  	} else {
  		return false;
  	}
	}

	public void setValueAt(Object aValue,int rowIndex,int columnIndex) {
  	
  	ExpendableBox box = (ExpendableBox) boxes.elementAt(rowIndex);
  	// The editor is expected to hand back one of the wrappers from getExpendableList; a null value
  	// is ignored, and a wrapper without a definition counts as empty.
  	ExpendableTypeWrapper wrapper = (ExpendableTypeWrapper) aValue;
  	if (wrapper == null) return;
  	ExpendableTypeDef def = wrapper.getDef();
  	if (def == null) def = ExpendableTypeDef.emptyDef;
  	// There are four cases: empty past the end does nothing; empty inside removes slot
  	// columnIndex-1 and shifts later items left; non-empty past the end is appended at the end
  	// whatever empty column was picked (with 1 item, choosing column 3 stores it in column 2);
  	// non-empty inside replaces the item after validation.
  	if (def.isEmpty() && (columnIndex > box.getNumOfExpendables())) {
  		// do nothing
  	} else if (def.isEmpty()) {
  	  box.removeExpendable(columnIndex-1);
  	  fireTableRowsUpdated(rowIndex,rowIndex);
  	} else if (columnIndex > box.getNumOfExpendables()) {
  		// adding
  		if (addDrone(rowIndex,def)) {
  		  fireTableRowsUpdated(rowIndex,rowIndex);
  		}
  	} else {
  		 // update drone
  		 if (setDrone(rowIndex,columnIndex,def)) {
  		 	 fireTableRowsUpdated(rowIndex,rowIndex);
  		 }
  	}
	}
	
	public boolean isEditable() {
		return editable;
	}
	
	public void setEditable(boolean newEditable) {
		editable = newEditable;
	}

}
