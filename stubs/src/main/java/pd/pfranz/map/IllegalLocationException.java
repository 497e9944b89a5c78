/*
 * Stand-in for an outside library (pd.pfranz.map), written from its callers in this program.
 */
package pd.pfranz.map;

/**
 * Thrown when a location string does not name a cell of the map.
 */
public class IllegalLocationException extends Exception {
	private static final long serialVersionUID = 1L;

	public IllegalLocationException(String msg) {
		super(msg);
	}
}
