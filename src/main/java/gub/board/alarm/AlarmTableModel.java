/*
 * Swing table model over a list of alarms, with one row per alarm and five fixed columns. Add,
 * delete and update change the list and fire the matching row event, so a JTable redraws only the
 * affected rows. The Kind column gets its names from the AlarmDefinition array.
 */
package gub.board.alarm;

import java.util.ArrayList;

import javax.swing.table.AbstractTableModel;

public class AlarmTableModel extends AbstractTableModel {
	public final int TYPE_COLUMN = 0;
	public final int REPEAT_COLUMN = 1;
	public final int TRIGGER_COLUMN = 2;
	public final int CRITERIA_COLUMN = 3;
	public final int MESSAGE_COLUMN = 4;
	AlarmDefinition[] defs;
	ArrayList alarms;
	
	public AlarmTableModel(AlarmDefinition[] defs, ArrayList alarms) {
		super();
		this.defs = defs;
		// Keeps the given list rather than copying it; a null list shows zero rows until addAlarm
		// creates one.
		this.alarms = alarms;
	}
	
	public void addAlarm(Alarm a) {
		if (alarms == null) {
			alarms = new ArrayList();
		}
		alarms.add(a);
		
		// The new row is the last index, so adding a third alarm fires an insert for row 2.
		fireTableRowsInserted(alarms.size()-1,alarms.size()-1);
	}
	
	public Alarm getAlarm(int row) {
		if (alarms == null) return null;
		
		return (Alarm)alarms.get(row);
	}

	public Alarm deleteAlarm(int row) {
		if (alarms == null) return null;
		
		// An out-of-range row throws before any event is fired.
		Alarm a = (Alarm)alarms.remove(row); // remove it from the array
		
		fireTableRowsDeleted(row,row);
		
		return a;
	}

	public void updateAlarm(int row) {
		fireTableRowsUpdated(row,row);
	}
    /**
     * Returns the number of columns in the model. A
     * <code>JTable</code> uses this method to determine how many columns it
     * should create and display by default.
     *
     * @return the number of columns in the model
     * @see #getRowCount
     *
     */
    public int getColumnCount() {
    	return 5;
    }
    
    /**
     * Returns the name of the column at <code>column</code>.  This is used
     * to initialize the table's column header name.  Note: this name does
     * not need to be unique; two columns in a table can have the same name.
     *
     * @param	column	the index of the column
     * @return  the name of the column
     */
    public String getColumnName(int column) {
    	switch (column) {
    		case TYPE_COLUMN:
    			return "Kind";
    		case REPEAT_COLUMN:
    			return "Repeating";
    		case TRIGGER_COLUMN:
    			return "Trigger";
    		case CRITERIA_COLUMN:
    			return "Criteria";
    		case MESSAGE_COLUMN:
    			return "Message";
    	}
    	return "";
    }
    
    
    public int getRowCount() {
    	return alarms == null ? 0 : alarms.size();
    }
    
    public Object getValueAt(int rowIndex, int columnIndex) {
    	Alarm a;
    	a = (Alarm)alarms.get(rowIndex);
    	switch (columnIndex) {
    		case TYPE_COLUMN:
    			// Shows the definition name for the alarm's kind instead of the raw number.
    			return getDefinitionName(a.getKind());
    		case REPEAT_COLUMN:
    			return a.isRepeating()?"true":"false";
    		case TRIGGER_COLUMN:
    			// Returns the alarm object itself, so the cell displays its toString.
    			return a;
    		case CRITERIA_COLUMN:
    			return a.getCriteria();
    		case MESSAGE_COLUMN:
    			return a.getMessage();
    	}
    	return "";
    }
    /**
     * @return name of the AlarmDefinition' kind or "Kind #XXX".
     */
    public String getDefinitionName(short kind) {
    	if (defs == null)
    		return "Kind #" + kind;

    	// The first definition with a matching kind wins; if none matches, kind 3 gives "Kind #3".
    	for (int i = 0;i < defs.length; i++) {
    		if (defs[i].getKind() == kind) {
    			return defs[i].getName();
    		}
    	}
    	
    	return "Kind #" + kind;
    }
}
