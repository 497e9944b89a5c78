// Stand-in for an outside library that no registry serves, written from its callers in this program.
package pd.sgbeal.util;

import java.util.Vector;

/** One line of a delimited file: the line's text and its fields (empty fields kept). */
public class DelimitedLine {
	private final String line;
	private final Vector<String> elements = new Vector<String>();

	public DelimitedLine(String line, String delimiter) {
		this.line = line;
		if (line == null) {
			return;
		}
		int start = 0;
		int idx;
		while ((idx = line.indexOf(delimiter, start)) >= 0) {
			elements.addElement(line.substring(start, idx));
			start = idx + delimiter.length();
		}
		elements.addElement(line.substring(start));
	}

	/** @return the line as read, before it was split */
	public String getPreParsedLine() {
		return line;
	}

	public String getLine() {
		return line;
	}

	/** @return the line as read (DACAllocator reads a one-field header this way) */
	public String toString() {
		return line;
	}

	public int size() {
		return elements.size();
	}

	public String elementAt(int i) {
		return elements.elementAt(i);
	}

	/** @return the field, or null past the last one */
	public String getElementAt(int i) {
		return i >= 0 && i < elements.size() ? elements.elementAt(i) : null;
	}

	public void setElementAt(String value, int i) {
		elements.setElementAt(value, i);
	}

	public Vector<String> getVector() {
		return elements;
	}
}
