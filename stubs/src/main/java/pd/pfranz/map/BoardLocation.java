/*
 * Stand-in for an outside library (pd.pfranz.map), written from its callers in this program.
 */
package pd.pfranz.map;

import java.io.Serializable;

/**
 * A cell of a map: x is the column and y the row, both counted from 1 ("1701" is column 17,
 * row 1). Pieces that are off the board carry (-1,-1).
 */
public class BoardLocation implements Serializable, Cloneable {
	private static final long serialVersionUID = 1L;

	public int x;
	public int y;

	public BoardLocation() {
	}

	public BoardLocation(int x, int y) {
		this.x = x;
		this.y = y;
	}

	/**
	 * Reads a cell written as column and row digits, the row being the last two digits: "1207"
	 * is column 12, row 7 and "10512" column 105, row 12. Text that is not such a number gives
	 * null.
	 */
	public static BoardLocation decode(String s) {
		if (s == null) {
			return null;
		}
		s = s.trim();
		if (s.length() < 3) {
			return null;
		}
		for (int i = 0; i < s.length(); i++) {
			if (!Character.isDigit(s.charAt(i))) {
				return null;
			}
		}
		int split = s.length() - 2;
		return new BoardLocation(Integer.parseInt(s.substring(0, split)), Integer.parseInt(s.substring(split)));
	}

	public boolean equals(Object o) {
		if (!(o instanceof BoardLocation)) {
			return false;
		}
		BoardLocation bl = (BoardLocation) o;
		return bl.x == x && bl.y == y;
	}

	public int hashCode() {
		return x * 1009 + y;
	}

	public Object clone() {
		return new BoardLocation(x, y);
	}

	public String toString() {
		return "(" + x + "," + y + ")";
	}
}
