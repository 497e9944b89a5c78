// Stand-in for an outside library that no registry serves, written from its callers in this program.
package pd.pfranz.ui;

import java.awt.Component;

import javax.swing.JTable;

/**
 * A list cell editor whose choices are asked of a ListChooser for the cell being edited, each
 * time editing starts.
 */
public class DynamicListCellEditor extends ListCellEditor {
	protected ListChooser chooser;

	public DynamicListCellEditor(ListChooser chooser) {
		super(new Object[0]);
		this.chooser = chooser;
	}

	public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
		Object[] list = chooser.getList(table.convertRowIndexToModel(row), table.convertColumnIndexToModel(column));
		setList(list == null ? new Object[0] : list);
		return super.getTableCellEditorComponent(table, value, isSelected, row, column);
	}

	public interface ListChooser {
		public Object[] getList(int row, int column);
	}
}
