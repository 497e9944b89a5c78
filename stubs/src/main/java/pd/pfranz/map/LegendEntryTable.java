/*
 * Stand-in for an outside library (pd.pfranz.map), written from its callers in this program.
 */
package pd.pfranz.map;

import javax.swing.JTable;

/**
 * A table of an overlay's legend entries.
 */
public class LegendEntryTable extends JTable {
	private static final long serialVersionUID = 1L;

	public LegendEntryTable(LegendEntryTableModel model) {
		super(model);
		setRowHeight(Math.max(getRowHeight(), LegendEntryTableModel.SWATCH + 2));
		getColumnModel().getColumn(0).setMaxWidth(LegendEntryTableModel.SWATCH * 3);
	}

	/**
	 * Shows the legend of another overlay.
	 */
	public void setMapOverlay(MapOverlay overlay) {
		((LegendEntryTableModel) getModel()).setMapOverlay(overlay);
	}
}
