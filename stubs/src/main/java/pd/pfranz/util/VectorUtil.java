// Stand-in for an outside library that no registry serves, written from its callers in this program.
package pd.pfranz.util;

import java.util.Collections;
import java.util.Iterator;
import java.util.Vector;

/** Vector helpers. */
public class VectorUtil {

	/** @return the iterator's items as strings, sorted */
	public static Vector getSortedStringValues(Iterator it) {
		Vector<String> ret = new Vector<String>();
		while (it.hasNext()) {
			ret.addElement(String.valueOf(it.next()));
		}
		Collections.sort(ret);
		return ret;
	}
}
