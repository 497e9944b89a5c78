/*
 * Names under which a player's weapon orders are kept on the board. A PseudoName pairs a piece id
 * with the name of a weapon box, and two pseudo names are equal when both parts are.
 */
package gub.plugins.game.sfb;

import java.io.Serializable;

public class SsdDocumentHolder {
	public static class PseudoName implements Serializable {
		String pieceId;
		String name;

		public PseudoName(String pieceId, String name) {
			this.pieceId = pieceId;
			this.name = name;
		}

		public boolean equals(Object o) {
			if (!(o instanceof PseudoName)) return false;
			PseudoName p = (PseudoName) o;
			return String.valueOf(pieceId).equals(String.valueOf(p.pieceId))
				&& String.valueOf(name).equals(String.valueOf(p.name));
		}

		public int hashCode() {
			return String.valueOf(pieceId).hashCode() * 31 + String.valueOf(name).hashCode();
		}

		public String toString() {
			return pieceId + ":" + name;
		}
	}
}
