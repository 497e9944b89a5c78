// Stand-in for an outside library that no registry serves, written from its callers in this program.
package pd.pfranz.util;

import java.util.List;

/** Stable in-place bubble sorts with a pluggable comparison. */
public class SortUtil {

	/** Orders two items: negative, zero or positive as o1 sorts before, with, or after o2. */
	public interface Compare {
		public int compare(Object o1, Object o2);
	}

	/** Compares the items' texts; null sorts first. */
	public static final Compare stringCompare = new Compare() {
		public int compare(Object o1, Object o2) {
			if (o1 == null || o2 == null) {
				return (o1 == null ? 0 : 1) - (o2 == null ? 0 : 1);
			}
			return o1.toString().compareTo(o2.toString());
		}
	};

	/** Compares Numbers by their int values; null sorts first. */
	public static final Compare intCompare = new Compare() {
		public int compare(Object o1, Object o2) {
			if (o1 == null || o2 == null) {
				return (o1 == null ? 0 : 1) - (o2 == null ? 0 : 1);
			}
			return Integer.compare(((Number) o1).intValue(), ((Number) o2).intValue());
		}
	};

	/** Compares Comparables; null sorts first. */
	public static final Compare comparableCompare = new Compare() {
		public int compare(Object o1, Object o2) {
			if (o1 == null || o2 == null) {
				return (o1 == null ? 0 : 1) - (o2 == null ? 0 : 1);
			}
			return ((Comparable) o1).compareTo(o2);
		}
	};

	public static void bubbleSort(List list, Compare compare) {
		if (list == null) {
			return;
		}
		for (int end = list.size() - 1; end > 0; end--) {
			boolean swapped = false;
			for (int i = 0; i < end; i++) {
				Object a = list.get(i);
				Object b = list.get(i + 1);
				if (compare.compare(a, b) > 0) {
					list.set(i, b);
					list.set(i + 1, a);
					swapped = true;
				}
			}
			if (!swapped) {
				return;
			}
		}
	}

	public static void bubbleSort(Object[] array, Compare compare) {
		if (array != null) {
			bubbleSort(java.util.Arrays.asList(array), compare);
		}
	}
}
