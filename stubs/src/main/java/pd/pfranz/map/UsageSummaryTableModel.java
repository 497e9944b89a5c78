/*
 * Stand-in for an outside library (pd.pfranz.map), written from its callers in this program.
 */
package pd.pfranz.map;

import java.awt.Color;
import java.awt.Image;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;
import javax.swing.table.AbstractTableModel;

/**
 * Counts of the cells of an overlay, one row per kind of cell: a picture of the kind, drawn at
 * the graphic size, its legend description and the number of cells. Subclasses decide what
 * makes cells the same kind.
 */
public abstract class UsageSummaryTableModel extends AbstractTableModel {
	private static final long serialVersionUID = 1L;
	static final String[] COLUMNS = { "Cell", "Description", "Count" };

	protected MapOverlay overlay;
	protected int graphicSize = 15;
	protected List<Row> rows = new ArrayList<Row>();

	protected UsageSummaryTableModel(MapOverlay overlay) {
		this.overlay = overlay;
	}

	public void setGraphicSize(int size) {
		graphicSize = size;
		fireTableDataChanged();
	}

	public int getGraphicSize() {
		return graphicSize;
	}

	public int getRowCount() {
		return rows.size();
	}

	public int getColumnCount() {
		return COLUMNS.length;
	}

	public String getColumnName(int col) {
		return COLUMNS[col];
	}

	public Class getColumnClass(int col) {
		return (col == 0) ? Icon.class : (col == 2) ? Integer.class : String.class;
	}

	public Object getValueAt(int row, int col) {
		Row r = rows.get(row);
		if (col == 0) {
			return LegendEntryTableModel.createSwatch(r.color, overlay.getImage(r.imageIndex), Math.max(1, graphicSize));
		} else if (col == 1) {
			return r.description;
		}
		return Integer.valueOf(r.count);
	}

	/**
	 * One kind of cell and how many cells are of that kind.
	 */
	protected static class Row {
		protected Color color;
		protected int imageIndex = -1;
		protected String description;
		protected int count;

		protected Row(Color color, int imageIndex) {
			this.color = color;
			this.imageIndex = imageIndex;
		}
	}
}
