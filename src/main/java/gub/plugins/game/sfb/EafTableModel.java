/*
 * Adapts an Eaf to a Swing table, with one row per Eaf line. Column 0 holds line names and each
 * further column holds one turn, optionally in reverse order. Edits go to the Eaf and trigger
 * redraws of computed rows. Turn changes fire structure changes, so the table rebuilds its
 * columns.
 */
package gub.plugins.game.sfb;

import javax.swing.table.AbstractTableModel;

public class EafTableModel extends AbstractTableModel  {
	private Eaf eaf;
	private boolean reverseTurnColumns = false;
	
	/**
	 * Leaves eaf null, and only getColumnCount and getRowCount guard against that.
	 */
	public EafTableModel () {
		System.out.println ("Default Constructor called");
	}
	
	public EafTableModel (String fn, String dir, boolean dirIsFile) {
		eaf = new Eaf ();
		eaf.setEngine (fn, dir, dirIsFile);
	}
	
	public EafTableModel (Eaf eaf) {
		this.eaf = eaf;
	}
	
	public Eaf getEaf () {
		return eaf;
	}
	
	public void setEaf (Eaf eaf) {
		this.eaf = eaf;
		fireTableStructureChanged ();
	}
	
	public void toggleDuringTurn () {
		setDuringTurn (!getDuringTurn ());
	}
	
	/**
	 * Editability depends on the during-turn flag, so a structure change is fired, but only when
	 * the flag really changes.
	 */
	public void setDuringTurn (boolean duringTurn) {
		boolean oldDuringTurn = getDuringTurn ();
		eaf.changeDuringTurn (duringTurn);
		
		if (oldDuringTurn != duringTurn)
			fireTableStructureChanged ();
	}
	
	public boolean getDuringTurn () {
		return eaf.getDuringTurn ();
	}
	
	public void startTurn () {
		eaf.startTurn ();
		fireTableStructureChanged ();
	}
	
	/**
	 * Column c shows turn index offset + c - 1, or offset + turns - c when reversed, and the
	 * header shows that index plus one. Example: with 3 turns, offset 0 and reversed order,
	 * columns 1, 2 and 3 read turns 2, 1 and 0 and are headed Turn #3, #2 and #1.
	 */
	public String getColumnName (int col) {
		if (col == 0)
			return "Name";
		else if (isReverseTurnColumns ())
			return "Turn #" + ((eaf.getNumberOfTurns () - (col - 1)) + eaf.getTurnOffset ());
		else
			return "Turn #" + (col + eaf.getTurnOffset ());
	}

	public int getColumnCount () {
		if (eaf == null)
			return 0;
		else
			return eaf.getNumberOfTurns () + 1;
	}

	public int getRowCount () {
		if (eaf == null)
			return 0;
		else
			return eaf.getNumberOfLines ();
	}

	public Object getValueAt (int row, int col) {
		if (col == 0)
			return eaf.getLine (row).getName ();
		else if (isReverseTurnColumns ())
			return eaf.getValue (row, (eaf.getTurnOffset ()) + (eaf.getNumberOfTurns () - col));
		else
			return eaf.getValue (row, (eaf.getTurnOffset ()) + col - 1);
	}
	
	/**
	 * Only the column matching eaf.getTurnIndex() is editable. Computed rows never are, and during
	 * a turn only rows the Eaf reports as modifiable are.
	 */
	public boolean isCellEditable (int row, int col) {
		
		if (col == 0)
			return false;
		else if (isReverseTurnColumns ()) {
			if (eaf.getTurnIndex () != (eaf.getNumberOfTurns () - col))
				return false;
		} else {
			if (eaf.getTurnIndex () != (col - 1))
				return false;
		}
		
		if (eaf.getLine (row).isComputed ())
			return false;
		
		if (getDuringTurn () && !eaf.isModifiableDuringTurn (row))
			return false;
		
		return true;
	}
	
	/**
	 * A computed row may depend on any entered value, so each one gets an update event. The column
	 * notified is the last one, or column 1 when columns are reversed.
	 */
	public void reCalculate () {
		for (int row = 0; row < eaf.getNumberOfLines (); ++row) {
			if (eaf.getLine (row).isComputed ()) {
				if (isReverseTurnColumns ())
					fireTableCellUpdated (row, 1);
				else
					fireTableCellUpdated (row, eaf.getNumberOfTurns ());
			}
		}
	}
	
	/**
	 * The column is not passed on, because eaf.setValue takes only the row. Edits to computed rows
	 * are ignored.
	 */
	public void setValueAt (Object value, int row, int col) {
		
		if (col == 0)
			return;
		if (!eaf.getLine (row).isComputed ()) {
			eaf.setValue (row, (String)value);
			reCalculate ();
		}
	}

	/**
	 * @return Returns the reverseTurnColumns.
	 */
	public boolean isReverseTurnColumns () {
		return reverseTurnColumns;
	}
	/**
	 * @param reverseTurnColumns The reverseTurnColumns to set.
	 */
	public void setReverseTurnColumns (boolean reverseTurnColumns) {
		this.reverseTurnColumns = reverseTurnColumns;
	}
}
