// Stand-in for an outside library that no registry serves, written from its callers in this program.
package pd.pfranz.ui;

import java.util.Map;
import java.util.TreeSet;
import java.util.Vector;

import javax.swing.table.AbstractTableModel;

/**
 * A read-only table of a Vector of maps: a row per map, a column per key, with its header.
 * Without keys, every key of the maps is a column.
 */
public class HashVectorTableModel extends AbstractTableModel {
	protected Vector rows;
	protected String[] keys;
	protected String[] headers;

	public HashVectorTableModel(Vector rows, String[] keys, String[] headers) {
		this.rows = rows == null ? new Vector() : rows;
		this.keys = keys == null ? allKeys(this.rows) : keys;
		this.headers = headers == null ? this.keys : headers;
	}

	/** Without given keys, every key found in the maps is a column, sorted. */
	static String[] allKeys(Vector rows) {
		TreeSet<String> all = new TreeSet<String>();
		for (Object row : rows)
			for (Object k : ((Map) row).keySet())
				all.add(k.toString());
		return all.toArray(new String[0]);
	}

	public Vector getVector() {
		return rows;
	}

	public void setVector(Vector rows) {
		this.rows = rows == null ? new Vector() : rows;
		fireTableDataChanged();
	}

	public int getRowCount() {
		return rows.size();
	}

	public int getColumnCount() {
		return keys.length;
	}

	public String getColumnName(int col) {
		return headers[col];
	}

	public Object getValueAt(int row, int col) {
		return ((Map) rows.elementAt(row)).get(keys[col]);
	}
}
