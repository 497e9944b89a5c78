// Stand-in for an outside library that no registry serves, written from its callers in this program.
package pd.sgbeal.file;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.Reader;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import pd.pfranz.util.ReaderUtil;
import pd.sgbeal.util.DelimitedLine;

/**
 * A text file read as rows of fields split at a delimiter. With a header the
 * first line gives the column names and is not a row. Every other line, blank
 * ones included, is a row.
 */
public class DelimitedFile {
	private String filename;
	private String delimiter = ",";
	private boolean hasHeader;
	private boolean asResource;
	private Vector<String> columnNames = new Vector<String>();
	private Vector<DelimitedLine> rows;

	/** A file to be read from a Reader with readFileLinePrefix(Reader, String). */
	public DelimitedFile() {
	}

	/**
	 * @param hasHeader true if the first line holds the column names
	 * @param asResource true if filename is a class path resource, false for a file path
	 */
	public DelimitedFile(String filename, String delimiter, boolean hasHeader, boolean asResource) {
		this.filename = filename;
		this.delimiter = delimiter;
		this.hasHeader = hasHeader;
		this.asResource = asResource;
	}

	public void readFile() throws FileNotFoundException {
		read(ReaderUtil.getReader(filename, asResource), null);
	}

	/** Reads only the lines that start with prefix, each without the prefix. */
	public void readFileLinePrefix(String prefix) throws FileNotFoundException {
		read(ReaderUtil.getReader(filename, asResource), prefix);
	}

	public void readFileLinePrefix(Reader reader, String prefix) {
		read(reader, prefix);
	}

	private void read(Reader reader, String prefix) {
		rows = new Vector<DelimitedLine>();
		columnNames = new Vector<String>();
		BufferedReader in = new BufferedReader(reader);
		try {
			String line;
			boolean first = true;
			while ((line = in.readLine()) != null) {
				if (prefix != null) {
					if (!line.startsWith(prefix)) {
						continue;
					}
					line = line.substring(prefix.length());
				}
				if (first && hasHeader) {
					columnNames = new DelimitedLine(line, delimiter).getVector();
				} else {
					rows.addElement(new DelimitedLine(line, delimiter));
				}
				first = false;
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				in.close();
			} catch (IOException e) {
			}
		}
	}

	private void ensureRead() throws FileNotFoundException {
		if (rows == null) {
			readFile();
		}
	}

	public int getRowCount() {
		return rows == null ? 0 : rows.size();
	}

	public DelimitedLine getRow(int i) {
		return rows.elementAt(i);
	}

	public DelimitedLine getDelimitedLine(int i) {
		return getRow(i);
	}

	/** @return the rows, each a DelimitedLine */
	public List getLines() {
		return rows;
	}

	public int getColumnCount() {
		return columnNames.size();
	}

	public String getColumnName(int i) {
		return columnNames.elementAt(i);
	}

	/**
	 * Reads the file if not yet read.
	 * @return first field mapped to second field, for each row with at least two fields
	 */
	public Hashtable loadIntoHash() throws FileNotFoundException {
		ensureRead();
		Hashtable hash = new Hashtable();
		for (int i = 0; i < rows.size(); i++) {
			DelimitedLine dl = rows.elementAt(i);
			if (dl.size() >= 2) {
				hash.put(dl.elementAt(0).trim(), dl.elementAt(1).trim());
			}
		}
		return hash;
	}

	/**
	 * Reads the file if not yet read.
	 * @return like loadIntoHash, but a first field that is a whole number becomes an Integer key
	 */
	public Hashtable loadResourceIntoHash() throws FileNotFoundException {
		Hashtable hash = new Hashtable();
		hash.putAll(loadResourceIntoMap());
		return hash;
	}

	public Map loadResourceIntoMap() throws FileNotFoundException {
		ensureRead();
		Map map = new HashMap();
		for (int i = 0; i < rows.size(); i++) {
			DelimitedLine dl = rows.elementAt(i);
			if (dl.size() >= 2) {
				String key = dl.elementAt(0).trim();
				Object k = key;
				try {
					k = Integer.valueOf(key);
				} catch (NumberFormatException e) {
					// keep the text key
				}
				map.put(k, dl.elementAt(1).trim());
			}
		}
		return map;
	}
}
