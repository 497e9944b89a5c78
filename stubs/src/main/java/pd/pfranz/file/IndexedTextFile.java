// Stand-in for an outside library that no registry serves, written from its callers in this program.
package pd.pfranz.file;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * A text file of lines with an index of where each line starts, so any line can
 * be read directly and new lines appended at the end.
 */
public class IndexedTextFile {
	private RandomAccessFile file;
	private final List<Long> index = new ArrayList<Long>();
	private boolean readOnly;

	/**
	 * Opens (creating it if needed) the file and indexes its existing lines.
	 * @param readOnly true to open without write access
	 */
	public void open(String filename, boolean readOnly) throws IOException {
		close();
		this.readOnly = readOnly;
		file = new RandomAccessFile(filename, readOnly ? "r" : "rw");
		index.clear();
		long length = file.length();
		long pos = 0;
		file.seek(0);
		byte[] buf = new byte[8192];
		boolean lineStart = true;
		while (pos < length) {
			int n = file.read(buf);
			if (n <= 0) {
				break;
			}
			for (int i = 0; i < n; i++) {
				if (lineStart) {
					index.add(pos + i);
					lineStart = false;
				}
				if (buf[i] == '\n') {
					lineStart = true;
				}
			}
			pos += n;
		}
		if (!lineStart) {
			// the last line has no line end: give it one so appends start a new line
			if (!readOnly) {
				file.seek(length);
				file.write('\n');
			}
		}
	}

	public int getNumOfLines() {
		return index.size();
	}

	/** @return line number lineNum (from 0), without its line end */
	public String getLine(int lineNum) throws IOException {
		if (file == null) {
			throw new IOException("File not open");
		}
		if (lineNum < 0 || lineNum >= index.size()) {
			throw new IOException("No line " + lineNum);
		}
		file.seek(index.get(lineNum));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int b;
		while ((b = file.read()) != -1 && b != '\n') {
			out.write(b);
		}
		String line = new String(out.toByteArray(), StandardCharsets.UTF_8);
		if (line.endsWith("\r")) {
			line = line.substring(0, line.length() - 1);
		}
		return line;
	}

	public void appendLine(String line) throws IOException {
		if (file == null || readOnly) {
			throw new IOException("File not open for writing");
		}
		long pos = file.length();
		file.seek(pos);
		file.write((line + "\n").getBytes(StandardCharsets.UTF_8));
		index.add(pos);
	}

	public void close() throws IOException {
		if (file != null) {
			RandomAccessFile f = file;
			file = null;
			f.close();
		}
	}
}
