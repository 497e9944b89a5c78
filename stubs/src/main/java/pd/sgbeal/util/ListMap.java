// Stand-in for an outside library that no registry serves, written from its callers in this program.
package pd.sgbeal.util;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A map that keeps its keys in order, so entries can also be reached by index:
 * the order they were put in, or key order when made sorted.
 */
public class ListMap<K, V> implements Serializable {
	private static final long serialVersionUID = 1L;
	private final boolean sorted;
	private final List<K> keys = new ArrayList<K>();
	private final Map<K, V> map = new HashMap<K, V>();

	/** @param sorted true to keep keys in their natural order, false for insertion order */
	public ListMap(boolean sorted) {
		this.sorted = sorted;
	}

	public V put(K key, V value) {
		if (!map.containsKey(key)) {
			keys.add(key);
			if (sorted) {
				Collections.sort((List) keys);
			}
		}
		return map.put(key, value);
	}

	public V get(K key) {
		return map.get(key);
	}

	public V get(int index) {
		return map.get(keys.get(index));
	}

	public boolean containsKey(K key) {
		return map.containsKey(key);
	}

	public V remove(K key) {
		keys.remove(key);
		return map.remove(key);
	}

	public int size() {
		return keys.size();
	}

	public void clear() {
		keys.clear();
		map.clear();
	}

	/** @return a copy of the keys in order */
	public List<K> getKeys() {
		return new ArrayList<K>(keys);
	}

	/** @return the values in key order */
	public List<V> getValues() {
		List<V> ret = new ArrayList<V>(keys.size());
		for (K key : keys) {
			ret.add(map.get(key));
		}
		return ret;
	}
}
