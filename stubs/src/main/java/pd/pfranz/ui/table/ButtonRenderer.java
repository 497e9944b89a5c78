// Stand-in for an outside library that no registry serves, written from its callers in this program.
package pd.pfranz.ui.table;

import java.awt.Component;

import javax.swing.JButton;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
 * Draws a cell as a button labelled with the cell's value.
 */
public class ButtonRenderer extends JButton implements TableCellRenderer {
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		setText(value == null ? "" : value.toString());
		return this;
	}
}
