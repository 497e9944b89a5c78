// Stand-in for an outside library that no registry serves, written from its callers in this program.
package pd.pfranz.ui;

import javax.swing.JTable;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

/**
 * A JTable that starts with given column widths, records its current widths on saveWidths and
 * hands them out, so they can be stored and put back with setColumnWidths.
 */
public class ColumnWidthSaverTable extends JTable {
	protected int[] widths;

	public ColumnWidthSaverTable(TableModel model, int[] widths) {
		super(model);
		setColumnWidths(widths);
	}

	/** Applies the widths to the first columns; null or a short array leaves the rest alone. */
	public void setColumnWidths(int[] widths) {
		this.widths = widths;
		if (widths == null)
			return;
		TableColumnModel cm = getColumnModel();
		for (int i = 0; i < widths.length && i < cm.getColumnCount(); i++)
			if (widths[i] > 0)
				cm.getColumn(i).setPreferredWidth(widths[i]);
	}

	public void saveWidths() {
		TableColumnModel cm = getColumnModel();
		widths = new int[cm.getColumnCount()];
		for (int i = 0; i < widths.length; i++)
			widths[i] = cm.getColumn(i).getWidth();
	}

	public int[] getColumnWidths() {
		return widths;
	}
}
