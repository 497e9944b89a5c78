// Stand-in for an outside library that no registry serves, written from its callers in this program.
package pd.pfranz.util;

import java.util.List;
import java.util.Vector;

/**
 * Splits text at a separator keeping empty fields (unlike java.util.StringTokenizer),
 * reads CSV lines with quoted fields, joins lists, and as an object walks the
 * tokens of a text split at any of a set of delimiter characters.
 */
public class StringSplitter {
	private final String text;
	private final String delims;
	private final boolean returnDelims;
	private int pos;

	public StringSplitter(String text, String delims, boolean returnDelims) {
		this.text = text == null ? "" : text;
		this.delims = delims;
		this.returnDelims = returnDelims;
		skipDelims();
	}

	private void skipDelims() {
		if (!returnDelims) {
			while (pos < text.length() && delims.indexOf(text.charAt(pos)) >= 0) {
				pos++;
			}
		}
	}

	public boolean hasMoreTokens() {
		return pos < text.length();
	}

	public String nextToken() {
		if (!hasMoreTokens()) {
			throw new java.util.NoSuchElementException();
		}
		int start = pos;
		if (delims.indexOf(text.charAt(pos)) >= 0) {
			pos++;
		} else {
			while (pos < text.length() && delims.indexOf(text.charAt(pos)) < 0) {
				pos++;
			}
		}
		String token = text.substring(start, pos);
		skipDelims();
		return token;
	}

	/**
	 * "a,,b," split at "," gives "a", "", "b", "". An empty text gives no fields.
	 * @return the fields, or null for null text
	 */
	public static Vector<String> splitString(String text, String separator) {
		if (text == null) {
			return null;
		}
		Vector<String> ret = new Vector<String>();
		if (text.length() == 0) {
			return ret;
		}
		// Each character of separator splits the text (EafEngine splits "sum(A:B)" on "(:)").
		int start = 0;
		for (int idx = 0; idx < text.length(); idx++) {
			if (separator.indexOf(text.charAt(idx)) >= 0) {
				ret.addElement(text.substring(start, idx));
				start = idx + 1;
			}
		}
		ret.addElement(text.substring(start));
		return ret;
	}

	public static Vector<String> splitStringBuffer(StringBuffer text, String separator) {
		return splitString(text == null ? null : text.toString(), separator);
	}

	/**
	 * Splits one CSV line: fields are comma separated, a field in double quotes may
	 * hold commas, and a doubled quote inside it stands for one quote.
	 */
	public static Vector<String> processCSVLine(String line) {
		Vector<String> ret = new Vector<String>();
		if (line == null) {
			return ret;
		}
		StringBuffer field = new StringBuffer();
		boolean quoted = false;
		for (int i = 0; i < line.length(); i++) {
			char ch = line.charAt(i);
			if (quoted) {
				if (ch == '"') {
					if (i + 1 < line.length() && line.charAt(i + 1) == '"') {
						field.append('"');
						i++;
					} else {
						quoted = false;
					}
				} else {
					field.append(ch);
				}
			} else if (ch == '"') {
				quoted = true;
			} else if (ch == ',') {
				ret.addElement(field.toString());
				field.setLength(0);
			} else {
				field.append(ch);
			}
		}
		ret.addElement(field.toString());
		return ret;
	}

	/** @return the items' texts with the separator between them; "" for null or empty */
	public static String join(List items, String separator) {
		StringBuffer buf = new StringBuffer();
		if (items == null) {
			return "";
		}
		for (int i = 0; i < items.size(); i++) {
			if (i > 0) {
				buf.append(separator);
			}
			buf.append(String.valueOf(items.get(i)));
		}
		return buf.toString();
	}
}
