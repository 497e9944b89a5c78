/*
 * Presents a Vector of ShuttleBoxAssignment objects as a four-column Swing table (box, kind,
 * mission, load), one row per element. The vector is held as given, so rows index straight into
 * it, and edits to kind and mission are written into the assignments themselves. Callers that
 * change an assignment some other way call updateShuttleBox to repaint its row.
 */
package gub.plugins.game.sfb.expendable;

import gub.GameController;

import java.util.Vector;

import javax.swing.table.AbstractTableModel;

public class ShuttleBoxAssignmentTableModel extends AbstractTableModel {

	Vector bays;
	GameController gc;
	
	public 	final static int BOX_COLUMN			= 0;
	public  final static int KIND_COLUMN 		= 1;
	public  final static int MISSION_COLUMN 	= 2;
	public  final static int SPLOAD_COLUMN 		= 3;
	
	public ShuttleBoxAssignmentTableModel(Vector bays, GameController gc ) {
		this.bays = bays;
		this.gc = gc;
	}
	
	public ShuttleBoxAssignment getShuttleBox(int row) {
		return (ShuttleBoxAssignment)bays.elementAt(row);
	}
	
	public void updateShuttleBox(int row) {
		fireTableRowsUpdated(row, row);
	}
	
	public Class getColumnClass(int columnIndex) {
		return Object.class;
	}
	
	public ShuttleBoxAssignment getAssignment(int row) {
		return (ShuttleBoxAssignment)bays.elementAt(row);
	}
	
	/**
	 * Any index other than the box, kind and load columns is named "Mission".
	 */
	public String getColumnName(int i) {
		if (i==BOX_COLUMN) return "Box";
		if (i==KIND_COLUMN) return "Kind";
		if (i==SPLOAD_COLUMN) return "Load";
		return "Mission";
	}
	
	/**
	 * A null vector gives an empty table with no columns and no rows.
	 */
	public int getColumnCount() {
		if (bays == null) return 0;
		return 4;
	}
	
	public int getRowCount() {
		if (bays == null) return 0;
		return bays.size();
	}
	
	public Object getValueAt(int rowIndex, int columnIndex) {
		ShuttleBoxAssignment assign = (ShuttleBoxAssignment)bays.elementAt( rowIndex );
		if (columnIndex == BOX_COLUMN) {
			// For example, box type "Fighter" in bay 2 shows as "Fighter #2".
			return assign.getBoxType()+" #"+assign.getBay();
		}
		
		if (columnIndex == KIND_COLUMN) {
			return assign.getKind();
		}
		
		if (columnIndex == MISSION_COLUMN) {
			return assign.getMission();
		}
		
		if (columnIndex == SPLOAD_COLUMN) {
			// The load column only shows the fixed text "Load".
			return "Load";
		}
		return null;		
	}
	
	/**
	 * Every column except the box label is editable.
	 */
	public boolean isCellEditable(int rowIndex, int columnIndex) {
		ShuttleBoxAssignment assign = (ShuttleBoxAssignment)bays.elementAt( rowIndex );
		if (columnIndex == BOX_COLUMN) return false;
		
		if (columnIndex == SPLOAD_COLUMN ) {
			return true;
		}
		return true;
	}
	
	public void setValueAt( Object value, int rowIndex, int columnIndex ) {
		ShuttleBoxAssignment assign = (ShuttleBoxAssignment)bays.elementAt( rowIndex );
		if (columnIndex == BOX_COLUMN) return;
		
		// the load column is not stored here.
		if (columnIndex == SPLOAD_COLUMN ) return;

		// Values are cast to String, so the kind and mission editors must supply strings. Only
		// these two columns fire a cell update.
		if (columnIndex == KIND_COLUMN) {
			System.out.println("setKind = "+value);
			assign.setKind((String)value);
		}
		else if (columnIndex == MISSION_COLUMN) {
			assign.setMission((String)value);		
		}

		fireTableCellUpdated( rowIndex, columnIndex );
	}

}
