// Stand-in for an outside library that no registry serves, written from its callers in this program.
package pd.pfranz.form;

import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A filled-in form: the lines of a form file (see FormEngine for its format) and, per turn, the
 * values the player entered. Turns start at 1; startTurn opens the next one and submit closes the
 * current one to editing. Computed lines are worked out when read.
 */
public class Form implements Serializable {
	protected String prefix;
	protected List<FormEngine.FormLine> lines;
	protected Map<Integer, Map<String, String>> values = new HashMap<Integer, Map<String, String>>();
	protected int turn = 1;
	protected int submittedTurn = 0;

	/**
	 * @param prefix the tag the form's owner gives it, for example "EF=" for economics forms
	 * @param filename the form file, under baseDir
	 * @param asResource read it from the class path instead of the file system
	 */
	public Form(String prefix, String filename, String baseDir, boolean asResource) {
		this.prefix = prefix;
		String path = baseDir == null ? filename : baseDir + "/" + filename;
		try {
			Reader r;
			if (asResource) {
				InputStream in = Form.class.getClassLoader().getResourceAsStream(path.startsWith("/") ? path.substring(1) : path);
				if (in == null)
					throw new IOException("Resource not found: " + path);
				r = new InputStreamReader(in, "UTF-8");
			} else
				r = new FileReader(path);
			try {
				lines = FormEngine.parse(r);
			} finally {
				r.close();
			}
		} catch (IOException e) {
			throw new IllegalArgumentException("Cannot read form " + path + ": " + e.getMessage(), e);
		}
	}

	public int getLineCount() {
		return lines.size();
	}

	public FormEngine.FormLine getLine(int lineNo) {
		return lineNo >= 0 && lineNo < lines.size() ? lines.get(lineNo) : null;
	}

	public FormEngine.FormLine getLine(String refName) {
		for (FormEngine.FormLine l : lines)
			if (l.getRefName().equals(refName))
				return l;
		return null;
	}

	/**
	 * The line's value in a turn as text: what was entered (null when nothing was), or the
	 * worked-out formula. Null for an unknown line and for turns before the first.
	 */
	public String getValue(String refName, int turn) {
		FormEngine.FormLine l = getLine(refName);
		if (l == null || turn < 1)
			return null;
		if (l.getFormula() == null) {
			Map<String, String> m = values.get(turn);
			return m == null ? null : m.get(refName);
		}
		return String.valueOf(FormEngine.evaluate(this, l.getFormula(), turn, null));
	}

	double getDouble(String refName, int turn, Set<String> busy) {
		FormEngine.FormLine l = getLine(refName);
		if (l == null || turn < 1)
			return 0;
		if (l.getFormula() != null)
			return FormEngine.evaluate(this, l.getFormula(), turn, busy);
		String v = getValue(refName, turn);
		try {
			return v == null ? 0 : Double.parseDouble(v.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** Enters a value; only entered lines of the open, unsubmitted turn take one. */
	public boolean setValue(String refName, int turn, String value) {
		FormEngine.FormLine l = getLine(refName);
		if (l == null || l.getFormula() != null || !isEditable(turn))
			return false;
		values.computeIfAbsent(turn, k -> new HashMap<String, String>()).put(refName, value);
		return true;
	}

	public boolean isEditable(int turn) {
		return turn == this.turn && turn > submittedTurn;
	}

	public int getTurn() {
		return turn;
	}

	/** Opens the next turn. */
	public void startTurn() {
		turn++;
	}

	/** Closes the current turn: its values can no longer be changed. */
	public void submit() {
		submittedTurn = turn;
	}
}
