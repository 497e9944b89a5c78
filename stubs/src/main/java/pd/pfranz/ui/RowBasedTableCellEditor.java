// Stand-in for an outside library that no registry serves, written from its callers in this program.
package pd.pfranz.ui;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.util.EventObject;
import java.util.Vector;

import javax.swing.AbstractCellEditor;
import javax.swing.JTable;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.table.TableCellEditor;

/**
 * A column editor that hands each row to its own editor: the n-th editor added edits row n.
 */
public class RowBasedTableCellEditor extends AbstractCellEditor implements TableCellEditor, CellEditorListener {
	protected Vector editors = new Vector();
	protected TableCellEditor current;

	public void addEditor(TableCellEditor editor) {
		editors.addElement(editor);
		editor.addCellEditorListener(this);
	}

	public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
		current = (TableCellEditor) editors.elementAt(table.convertRowIndexToModel(row));
		return current.getTableCellEditorComponent(table, value, isSelected, row, column);
	}

	public Object getCellEditorValue() {
		return current == null ? null : current.getCellEditorValue();
	}

	/** A mouse event asks the editor of the row clicked; other events may always start editing. */
	public boolean isCellEditable(EventObject e) {
		if (e instanceof MouseEvent && e.getSource() instanceof JTable) {
			JTable table = (JTable) e.getSource();
			int row = table.rowAtPoint(((MouseEvent) e).getPoint());
			if (row < 0 || row >= editors.size())
				return false;
			return ((TableCellEditor) editors.elementAt(table.convertRowIndexToModel(row))).isCellEditable(e);
		}
		return true;
	}

	public boolean stopCellEditing() {
		return current == null || current.stopCellEditing();
	}

	public void cancelCellEditing() {
		if (current != null)
			current.cancelCellEditing();
	}

	public void editingStopped(ChangeEvent e) {
		fireEditingStopped();
	}

	public void editingCanceled(ChangeEvent e) {
		fireEditingCanceled();
	}
}
