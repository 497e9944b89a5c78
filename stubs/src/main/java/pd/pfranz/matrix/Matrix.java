// Stand-in for an outside library that no registry serves, written from its callers in this program.
package pd.pfranz.matrix;

import java.io.Serializable;
import java.util.List;
import java.util.Vector;

/** A table of cells read as get(column, row); rows may differ in length. */
public class Matrix implements Serializable {
	private static final long serialVersionUID = 1L;
	private final Vector rows;
	private int width;

	/** @param rows a Vector of rows, each a List of cells */
	public Matrix(Vector rows) {
		this.rows = rows;
		for (int i = 0; i < rows.size(); i++) {
			width = Math.max(width, ((List) rows.get(i)).size());
		}
	}

	/** @return the cell, or null past the end of its row */
	public Object get(int x, int y) {
		List row = (List) rows.get(y);
		return x < row.size() ? row.get(x) : null;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return rows.size();
	}
}
