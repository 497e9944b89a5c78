/*
 * Stand-in for an outside library (pd.pfranz.map), written from its callers in this program.
 */
package pd.pfranz.map;

import javax.swing.JTable;

/**
 * A table of cell counts; the first column shows each kind of cell as a picture.
 */
public class UsageSummaryTable extends JTable {
	private static final long serialVersionUID = 1L;

	public UsageSummaryTable(UsageSummaryTableModel model) {
		super(model);
		getColumnModel().getColumn(0).setPreferredWidth(Math.max(model.getGraphicSize(), 15) + 4);
		getColumnModel().getColumn(0).setMaxWidth(Math.max(model.getGraphicSize(), 15) * 3);
	}
}
