// Stand-in for an outside library that no registry serves, written from its callers in this program.
package pd.sgbeal.util;

import java.io.Serializable;
import java.util.Collections;
import java.util.HashMap;
import java.util.Vector;

/**
 * A hash table that remembers the order of its keys, so entries can also be
 * reached by index: the order they were put in, or key order when made sorted.
 */
public class OrderedHash implements Serializable {
	private static final long serialVersionUID = 1L;
	private final boolean sorted;
	private final Vector keys = new Vector();
	private final HashMap map = new HashMap();

	public OrderedHash() {
		this(false);
	}

	/** @param sorted true to keep keys in their natural order, false for insertion order */
	public OrderedHash(boolean sorted) {
		this.sorted = sorted;
	}

	public synchronized Object put(Object key, Object value) {
		if (!map.containsKey(key)) {
			keys.addElement(key);
			if (sorted) {
				Collections.sort(keys);
			}
		}
		return map.put(key, value);
	}

	public synchronized Object get(Object key) {
		return map.get(key);
	}

	/** @return the value at the index */
	public synchronized Object get(int index) {
		return map.get(keys.elementAt(index));
	}

	public synchronized Object getValue(int index) {
		return get(index);
	}

	public synchronized Object getKey(int index) {
		return keys.elementAt(index);
	}

	/** @return the index of the key, or -1 */
	public synchronized int indexOf(Object key) {
		return keys.indexOf(key);
	}

	public synchronized boolean containsKey(Object key) {
		return map.containsKey(key);
	}

	public synchronized Object remove(Object key) {
		keys.removeElement(key);
		return map.remove(key);
	}

	public synchronized int size() {
		return keys.size();
	}

	public synchronized void clear() {
		keys.removeAllElements();
		map.clear();
	}

	public synchronized void trimToSize() {
		keys.trimToSize();
	}

	/** @return a copy of the keys in order */
	public synchronized Vector getKeys() {
		return new Vector(keys);
	}

	/** @return the values in key order */
	public synchronized Vector getValues() {
		Vector ret = new Vector(keys.size());
		for (int i = 0; i < keys.size(); i++) {
			ret.addElement(map.get(keys.elementAt(i)));
		}
		return ret;
	}
}
