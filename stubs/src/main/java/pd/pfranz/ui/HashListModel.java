// Stand-in for an outside library that no registry serves, written from its callers in this program.
package pd.pfranz.ui;

import java.util.Map;
import java.util.Vector;

import javax.swing.AbstractListModel;

/**
 * A list of values shown through a map of display names: the list shows names[value] and
 * getValue gives the value back. With unique set, a value is listed once.
 */
public class HashListModel extends AbstractListModel {
	protected Vector values = new Vector();
	protected Map names;

	public HashListModel(int[] values, Map names, boolean unique) {
		this.names = names;
		for (int i = 0; i < values.length; i++) {
			Integer v = Integer.valueOf(values[i]);
			if (!unique || !this.values.contains(v))
				this.values.addElement(v);
		}
	}

	public int getSize() {
		return values.size();
	}

	/** The display name, or the value itself when the map has no name for it. */
	public Object getElementAt(int index) {
		Object v = values.elementAt(index);
		Object name = names == null ? null : names.get(v);
		return name == null ? v : name;
	}

	public Object getValue(int index) {
		return values.elementAt(index);
	}

	public Object[] getValues(int[] indices) {
		Object[] o = new Object[indices.length];
		for (int i = 0; i < indices.length; i++)
			o[i] = getValue(indices[i]);
		return o;
	}
}
