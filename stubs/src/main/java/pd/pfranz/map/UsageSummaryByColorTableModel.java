/*
 * Stand-in for an outside library (pd.pfranz.map), written from its callers in this program.
 */
package pd.pfranz.map;

import java.awt.Color;

/**
 * Counts an overlay's cells by colour: cells of the same colour are one row, in the order the
 * colours first appear; the description is that of the first legend entry for the colour.
 */
public class UsageSummaryByColorTableModel extends UsageSummaryTableModel {
	private static final long serialVersionUID = 1L;

	public UsageSummaryByColorTableModel(MapOverlay overlay) {
		super(overlay);
		count();
	}

	protected void count() {
		rows.clear();
		if (overlay == null) {
			return;
		}
		MapOverlay.CellOverlay[] cells = overlay.getCellOverlays();
		for (int i = 0; i < cells.length; i++) {
			Row row = findRow(cells[i].getColor());
			if (row == null) {
				row = new Row(cells[i].getColor(), -1);
				row.description = describe(row.color);
				rows.add(row);
			}
			row.count++;
		}
		fireTableDataChanged();
	}

	protected Row findRow(Color c) {
		for (Row r : rows) {
			if (c == null ? r.color == null : c.equals(r.color)) {
				return r;
			}
		}
		return null;
	}

	protected String describe(Color c) {
		MapOverlay.LegendEntry[] le = overlay.getLegendEntries();
		for (int i = 0; i < le.length; i++) {
			if (c != null && c.equals(le[i].getColor())) {
				return le[i].getDescription();
			}
		}
		return (c == null) ? "(no colour)" : "";
	}
}
