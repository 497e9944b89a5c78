// Stand-in for an outside library that no registry serves, written from its callers in this program.
package pd.pfranz.ui;

import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import javax.swing.table.AbstractTableModel;

/**
 * A two-column table of a Hashtable: the keys (in the given order, else sorted) and their values.
 * Values are editable and are written back into the Hashtable.
 */
public class HashTableModel extends AbstractTableModel {
	protected Hashtable hash;
	protected List order;
	protected Vector keys = new Vector();
	protected String keyHeader, valueHeader;

	public HashTableModel(Hashtable hash, String keyHeader, String valueHeader) {
		this(hash, null, keyHeader, valueHeader);
	}

	public HashTableModel(Hashtable hash, List keys, String keyHeader, String valueHeader) {
		this.order = keys;
		this.keyHeader = keyHeader;
		this.valueHeader = valueHeader;
		setHashTable(hash);
	}

	/** Shows another Hashtable; given keys stay in their order, others are added sorted. */
	public void setHashTable(Hashtable hash) {
		this.hash = hash == null ? new Hashtable() : hash;
		keys = new Vector();
		if (order != null)
			keys.addAll(order);
		Vector rest = new Vector();
		for (Object k : this.hash.keySet())
			if (!keys.contains(k))
				rest.addElement(k);
		rest.sort((a, b) -> a.toString().compareTo(b.toString()));
		keys.addAll(rest);
		fireTableStructureChanged();
	}

	public int getRowCount() {
		return keys.size();
	}

	public int getColumnCount() {
		return 2;
	}

	public String getColumnName(int col) {
		return col == 0 ? keyHeader : valueHeader;
	}

	public Object getValueAt(int row, int col) {
		Object key = keys.elementAt(row);
		return col == 0 ? key : hash.get(key);
	}

	public boolean isCellEditable(int row, int col) {
		return col == 1;
	}

	/** An empty value removes the key from the Hashtable. */
	public void setValueAt(Object value, int row, int col) {
		Object key = keys.elementAt(row);
		if (value == null || value.toString().length() == 0)
			hash.remove(key);
		else
			hash.put(key, value);
		fireTableCellUpdated(row, col);
	}
}
