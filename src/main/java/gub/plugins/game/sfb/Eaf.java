/*
 * A ship's energy allocation form: the EafEngine gives the lines, and this class keeps the values
 * entered for each turn, one table per turn keyed by reference name. Turns are numbered from the
 * turn offset (the game turn of the first column, -1 until set), so getValue(name, turn) and
 * getCurrentTurn use game turns while getTurnIndex is the column of the current turn. startTurn opens a new column;
 * changeDuringTurn(true) is the submit, which keeps a copy of the values entered so far
 * (getSavedValue) so lines that lock once entered stay locked for the rest of the turn.
 */
package gub.plugins.game.sfb;

import java.io.Serializable;
import java.util.Hashtable;
import java.util.Vector;

public class Eaf implements Serializable {
	static final long serialVersionUID = -7105418930826458133L;

	private EafEngine engine = new EafEngine();
	private Vector turns = new Vector();
	private Hashtable saved = new Hashtable();
	private boolean duringTurn = false;
	private int turnOffset = -1;

	public Eaf() {
	}

	public void setEngine(String file, String dir, boolean isLocation) {
		engine = new EafEngine();
		engine.readFile(file, dir, isLocation);
	}

	public void setEngine(byte[] data) {
		engine = new EafEngine();
		engine.readFile(data);
	}

	/** Opens the next turn's column; the turn starts before submit. */
	public void startTurn() {
		turns.addElement(new Hashtable());
		saved = new Hashtable();
		duringTurn = false;
	}

	/** Drops every turn entered, keeping the lines. */
	public void reset() {
		turns = new Vector();
		saved = new Hashtable();
		duringTurn = false;
		turnOffset = -1;
	}

	public int getTurnOffset() {
		return turnOffset;
	}

	public void setTurnOffset(int offset) {
		turnOffset = offset;
	}

	public int getNumberOfTurns() {
		return turns.size();
	}

	/** Column of the current turn, -1 before the first startTurn. */
	public int getTurnIndex() {
		return turns.size() - 1;
	}

	/** Game turn of the current column. */
	public int getCurrentTurn() {
		return turnOffset + getTurnIndex();
	}

	public int getNumberOfLines() {
		return engine == null ? 0 : engine.getNumberLines();
	}

	public EafEngine.EafLine getLine(int lineNo) {
		return engine.getEafLine(lineNo);
	}

	public EafEngine.EafLine getLine(String refName) {
		return engine.getEafLine(refName);
	}

	/** Line number of the reference name, or -1 when the form has no such line. */
	public int getLineNo(String refName) {
		EafEngine.EafLine l = engine == null ? null : engine.getEafLine(refName);
		return l == null ? -1 : l.getLineNo();
	}

	/** The value entered for a line in a game turn; null outside the turns entered. */
	public String getStoredValue(String refName, int turn) {
		int index = turn - turnOffset;
		if (refName == null || index < 0 || index >= turns.size()) return null;
		return (String) ((Hashtable) turns.elementAt(index)).get(refName);
	}

	/** The value the line had when the current turn was submitted. */
	public String getSavedValue(String refName) {
		return (String) saved.get(refName);
	}

	public String getValue(String refName) {
		return getValue(refName, getCurrentTurn());
	}

	public String getValue(String refName, int turn) {
		return engine.getValue(refName, this, turn);
	}

	public String getValue(int lineNo) {
		return getValue(lineNo, getCurrentTurn());
	}

	public String getValue(int lineNo, int turn) {
		return engine.getValue(lineNo, this, turn);
	}

	/** Enters a value in the current turn; null or "" clears it. Ignored before the first turn. */
	public void setValue(String refName, String value) {
		if (turns.size() == 0 || refName == null) return;
		Hashtable t = (Hashtable) turns.lastElement();
		if (value == null || value.length() == 0) t.remove(refName);
		else t.put(refName, value);
	}

	public void setValue(int lineNo, String value) {
		setValue(getLine(lineNo).getRefName(), value);
	}

	public boolean getDuringTurn() {
		return duringTurn;
	}

	public void setDuringTurn(boolean b) {
		duringTurn = b;
	}

	/** Submitting (true) keeps a copy of the current values for the lock-once-entered lines. */
	public void changeDuringTurn(boolean b) {
		if (b && !duringTurn && turns.size() > 0) saved = (Hashtable) ((Hashtable) turns.lastElement()).clone();
		duringTurn = b;
	}

	public boolean isModifiableDuringTurn(int lineNo) {
		return getLine(lineNo).isModifiableDuringTurn(this);
	}
}
