// Stand-in for an outside library that no registry serves, written from its callers in this program.
package pd.pfranz.ui;

import javax.swing.table.AbstractTableModel;

import pd.pfranz.matrix.Matrix;

/**
 * A read-only table of a Matrix whose first row holds the column headers.
 */
public class MatrixTableModel extends AbstractTableModel {
	protected Matrix matrix;

	public MatrixTableModel(Matrix matrix) {
		this.matrix = matrix;
	}

	public int getRowCount() {
		return Math.max(0, matrix.getHeight() - 1);
	}

	public int getColumnCount() {
		return matrix.getWidth();
	}

	public String getColumnName(int col) {
		Object o = matrix.get(col, 0);
		return o == null ? "" : o.toString();
	}

	public Object getValueAt(int row, int col) {
		return matrix.get(col, row + 1);
	}
}
