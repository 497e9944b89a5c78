/*
 * Checks the cell editors that ColumnDescription builds for Integer and Double columns by typing
 * text into a one-cell table and committing it. The edit helper returns the stored value, or
 * "refused" when the editor rejects the text. All Swing calls run on the event thread through
 * invokeAndWait.
 */
package gub.plugins.game;

import static org.junit.jupiter.api.Assertions.*;

import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;

import org.junit.jupiter.api.Test;

/** Number columns of the piece attribute tables take only numbers of their type. */
public class ColumnEditorTest {

	static Object edit(Class type, Object start, String typed) {
		DefaultTableModel model = new DefaultTableModel(new Object[][] { { start } }, new Object[] { "value" });
		JTable table = new JTable(model);
		table.getColumnModel().getColumn(0).setCellEditor(new GamePlugin.ColumnDescription("value", "Value", type).getTableCellEditor());
		assertTrue(table.editCellAt(0, 0));
		((JTextField) table.getEditorComponent()).setText(typed);
		// A false return means the editor rejected the text; cancelling takes the table out of
		// edit mode before the next call.
		if (!table.getCellEditor().stopCellEditing()) {
			table.getCellEditor().cancelCellEditing();
			return "refused";
		}
		return model.getValueAt(0, 0);
	}

	@Test
	void integerAndDoubleColumnsRefuseOtherText() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			assertEquals(Integer.valueOf(12), edit(Integer.class, 3, "12"));
			assertEquals("refused", edit(Integer.class, 3, "1.5"));
			assertEquals(Double.valueOf(1.5), edit(Double.class, 3.0, " 1.5 "));
			assertEquals("refused", edit(Double.class, 3.0, "fast"));
		});
	}
}
