// Stand-in for an outside library that no registry serves, written from its callers in this program.
package pd.sgbeal.util;

import java.util.Enumeration;

/**
 * Splits text at a delimiter string keeping empty fields: "a||b" at "|" gives
 * "a", "", "b". After the last field nextElement gives null.
 */
public class StringToker implements Enumeration {
	private final String text;
	private final String delim;
	private int pos;

	public StringToker(String text, String delim) {
		this.text = text;
		this.delim = delim;
		this.pos = text == null ? -1 : 0;
	}

	public boolean hasMoreElements() {
		return pos >= 0 && pos <= text.length();
	}

	/** @return the next field, or null when there are no more */
	public Object nextElement() {
		if (!hasMoreElements()) {
			return null;
		}
		int idx = text.indexOf(delim, pos);
		String ret;
		if (idx < 0) {
			ret = text.substring(pos);
			pos = -1;
		} else {
			ret = text.substring(pos, idx);
			pos = idx + delim.length();
			if (pos == text.length()) {
				// a delimiter at the very end closes the last field
				pos = -1;
			}
		}
		return ret;
	}
}
