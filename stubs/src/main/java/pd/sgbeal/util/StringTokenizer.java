// Stand-in for an outside library that no registry serves, written from its callers in this program.
package pd.sgbeal.util;

/**
 * Like java.util.StringTokenizer, but keeps empty fields between delimiters:
 * "a,,b" at "," gives "a", "", "b".
 */
public class StringTokenizer {
	private final StringToker toker;
	private String next;

	public StringTokenizer(String text, String delim) {
		toker = new StringToker(text == null || text.length() == 0 ? null : text, delim);
		next = (String) toker.nextElement();
	}

	public boolean hasMoreTokens() {
		return next != null;
	}

	public String nextToken() {
		if (next == null) {
			throw new java.util.NoSuchElementException();
		}
		String ret = next;
		next = (String) toker.nextElement();
		return ret;
	}
}
