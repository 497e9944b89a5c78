// Stand-in for an outside library that no registry serves, written from its callers in this program.
package pd.sgbeal.file;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.UncheckedIOException;

/** The whole text of a file. */
public class TextFile {
	private String path;
	private String text = "";

	public TextFile() {
	}

	public TextFile(String path) {
		this.path = path;
	}

	public String getPath() {
		return path;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void readFile() throws FileNotFoundException {
		readFile(path);
	}

	/** Reads the file's text (lines ended by newlines) and makes it this file's path. */
	public void readFile(String path) throws FileNotFoundException {
		this.path = path;
		StringBuffer buf = new StringBuffer();
		BufferedReader reader = new BufferedReader(new FileReader(path));
		try {
			String line;
			while ((line = reader.readLine()) != null) {
				buf.append(line).append('\n');
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		} finally {
			try {
				reader.close();
			} catch (IOException e) {
			}
		}
		text = buf.toString();
	}
}
