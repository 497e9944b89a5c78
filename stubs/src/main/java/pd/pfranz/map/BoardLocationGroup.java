/*
 * Stand-in for an outside library (pd.pfranz.map), written from its callers in this program.
 */
package pd.pfranz.map;

import java.io.Serializable;

/**
 * An ordered group of cells, such as the hexes a terrain piece covers.
 */
public class BoardLocationGroup implements Serializable {
	private static final long serialVersionUID = 1L;

	protected BoardLocation[] locations;

	public BoardLocationGroup(BoardLocation[] locations) {
		this.locations = (locations == null) ? new BoardLocation[0] : locations.clone();
	}

	public int size() {
		return locations.length;
	}

	public BoardLocation get(int i) {
		return locations[i];
	}

	public boolean contains(BoardLocation loc) {
		for (int i = 0; i < locations.length; i++) {
			if (locations[i] != null && locations[i].equals(loc)) {
				return true;
			}
		}
		return false;
	}

	public BoardLocation[] toBoardLocationArray() {
		return locations.clone();
	}
}
