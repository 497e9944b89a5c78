/*
 * Backs a Swing table with a Vector of ActivationConstructionEntry rows for one race. addRow and
 * deleteRow change the Vector and fire the matching row events. getValueAt and setValueAt map the
 * column constants to entry accessors, with costs shown and edited as formatted text. Any edit
 * that can change a row's total also fires an update for the total column. getTotal sums every
 * row's cost.
 */
package gub.plugins.game.fne;

import java.util.Vector;

import javax.swing.table.AbstractTableModel;

public class ActivationConstructionTableModel extends AbstractTableModel {
	public static final int ACTIVATION_COLUMN=0;
	public static final int NUMBER_COLUMN=1;
	public static final int TYPE_COLUMN=2;
	public static final int BUILD_COST_COLUMN=3;
	public static final int CONVERT_TO_COLUMN=4;
	public static final int CONVERT_COST_COLUMN=5;
	public static final int TOTAL_COLUMN=6;
	/**
	 * Holds only ActivationConstructionEntry objects, which every accessor casts to; changes made
	 * through the Vector from getShips fire no table events.
	 */
	Vector ships=new Vector();
	String race;
	public ActivationConstructionTableModel(String race){
		this.race=race;
	}
	public Vector getShips() {
		return ships;
	}
	/**
	 * New rows take the model's race, and the insert event uses index size()-1 because the entry
	 * was just appended.
	 */
	public void addRow(){
		ActivationConstructionEntry entry=new ActivationConstructionEntry();
		entry.setRace(race);
		ships.addElement(entry);
		this.fireTableRowsInserted(ships.size()-1,ships.size()-1);
	}
	public void deleteRow(int row){
		ships.removeElementAt(row);
		this.fireTableRowsDeleted(row,row);
	}

	/**
	 * Sets only the base and fighter conversion parts; the heavy-fighter part keeps its value.
	 */
	public void setConversionCost(int row,float cost,float fighterCost){
		ActivationConstructionEntry entry=(ActivationConstructionEntry)ships.elementAt(row);
		entry.setConvertCost(cost);
		entry.setConvertFighterCost(fighterCost);
		this.fireTableCellUpdated(row, CONVERT_COST_COLUMN);
		this.fireTableCellUpdated(row, TOTAL_COLUMN);
	}
	public void setBuildCost(int row,float cost,float fighterCost){
		ActivationConstructionEntry entry=(ActivationConstructionEntry)ships.elementAt(row);
		entry.setBuildCost(cost);
		entry.setBuildFighterCost(fighterCost);
		this.fireTableCellUpdated(row, BUILD_COST_COLUMN);
		this.fireTableCellUpdated(row, TOTAL_COLUMN);
	}
	/**
	 * The running sum is kept as a float and truncated to an int only once, when it is returned,
	 * so row totals of 2.5 and 2.5 give 5.
	 */
	public int getTotal() {
		float result=0;
		for(int i=0;i<ships.size();i++){
			result+=((ActivationConstructionEntry)ships.elementAt(i)).getTotalCost();
		}
		return (int)result;
	}
	/* (non-Javadoc)
	 * @see javax.swing.table.TableModel#getRowCount()
	 */
	public int getRowCount() {
		return ships.size();
	}
	public String getColumnName(int column){
		switch(column){
			case ACTIVATION_COLUMN: return "Activated";
			case NUMBER_COLUMN: return "#";
			case TYPE_COLUMN: return "Type";
			case BUILD_COST_COLUMN: return "Cost";
			case CONVERT_TO_COLUMN: return "Convert To";
			case CONVERT_COST_COLUMN: return "Cost";
			case TOTAL_COLUMN: return "Total";
		}
		return "";
	}
	/* (non-Javadoc)
	 * @see javax.swing.table.TableModel#getColumnCount()
	 */
	public int getColumnCount() {
		// Must match the seven column constants 0 through 6.
		return 7;
	}
	/* (non-Javadoc)
	 * @see javax.swing.table.TableModel#getValueAt(int, int)
	 */
	public Object getValueAt(int row, int column) {
		ActivationConstructionEntry entry=(ActivationConstructionEntry)ships.elementAt(row);
		switch(column){
			case ACTIVATION_COLUMN: return Boolean.valueOf(entry.isActivation());
			// The count is boxed as an Integer, although setValueAt expects String input for this
			// column.
			case NUMBER_COLUMN: return new Integer(entry.getNumOfType());
			case TYPE_COLUMN: return entry.getType();
			case BUILD_COST_COLUMN: return entry.getFormattedBuildCost();
			case CONVERT_TO_COLUMN: return entry.getConvertTo();
			case CONVERT_COST_COLUMN: return entry.getFormattedConversionCost();
			case TOTAL_COLUMN: return new Float(entry.getTotalCost());
		}
	
		// Unknown columns show empty text.
		return "";
	}
	/* (non-Javadoc)
	 * @see javax.swing.table.TableModel#setValueAt(java.lang.Object, int, int)
	 */
	public void setValueAt(Object value, int row, int column) {
		ActivationConstructionEntry entry=(ActivationConstructionEntry)ships.elementAt(row);
		switch(column){
			case ACTIVATION_COLUMN:
				entry.setActivation(((Boolean)value).booleanValue());
				break;
			case NUMBER_COLUMN:
				// The edited count arrives as text; text that does not parse is ignored and the
				// old count stays.
				try{
					entry.setNumOfType(Integer.valueOf((String)value).shortValue());
				}catch(Throwable t){
				}
				break;
			case TYPE_COLUMN: 
				entry.setType((String)value);
				break;
			case BUILD_COST_COLUMN:
				// Malformed cost text is ignored here, so the cell keeps its previous costs.
				try{
					entry.setBuildCost((String)value);
				}catch(Throwable t){}
				break;
			case CONVERT_TO_COLUMN:
				entry.setConvertTo((String)value);
				break;
			case CONVERT_COST_COLUMN:
				try{
					entry.setConversionCost((String)value);
				}catch(Throwable t){}
				break;
		}
		// Activation, count and cost edits all feed getTotalCost, so the total cell is refreshed
		// along with the edited cell.
		this.fireTableCellUpdated(row,column);
		if(column==ACTIVATION_COLUMN || column==BUILD_COST_COLUMN || column==CONVERT_COST_COLUMN || column==NUMBER_COLUMN)
		this.fireTableCellUpdated(row,TOTAL_COLUMN);
	}
	public boolean isCellEditable(int row,int column){
		ActivationConstructionEntry entry=(ActivationConstructionEntry)ships.elementAt(row);
		// The total is always derived, and an activation row's build cost is never counted, so
		// neither can be edited.
		if(column==TOTAL_COLUMN) return false;
		if(column==BUILD_COST_COLUMN && entry.isActivation()) return false;
		return true;
	}
	public Class getColumnClass(int col){
		// Returning Boolean for column 0 lets a JTable draw the activation flag as a checkbox.
		if(col==ACTIVATION_COLUMN) return Boolean.class;
		return Object.class;
	}
}
