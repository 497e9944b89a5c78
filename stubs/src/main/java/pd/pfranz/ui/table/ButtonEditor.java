// Stand-in for an outside library that no registry serves, written from its callers in this program.
package pd.pfranz.ui.table;

import java.awt.Component;

import javax.swing.AbstractCellEditor;
import javax.swing.JButton;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

/**
 * Makes a cell a button: a click ends the edit, leaving the cell's value as it was, and then
 * runs the Action, with the cell's row selected.
 */
public class ButtonEditor extends AbstractCellEditor implements TableCellEditor {
	public interface Action {
		public void execute();
	}

	protected JButton button = new JButton();
	protected Object value;

	public ButtonEditor(final Action action) {
		button.addActionListener(e -> {
			fireEditingStopped();
			action.execute();
		});
	}

	public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
		this.value = value;
		table.getSelectionModel().setSelectionInterval(row, row);
		button.setText(value == null ? "" : value.toString());
		return button;
	}

	public Object getCellEditorValue() {
		return value;
	}
}
