/*
 * Game piece for miscellaneous Starmada items; it differs from the base piece only in building
 * StarmadaMiscGamePieceAttributes, which add a type string.
 */
package gub.plugins.game.starmada_nova.gp;

import gub.gp.GamePieceAttributes;

public class StarmadaMiscGamePiece extends StarmadaBaseGamePiece {

	public StarmadaMiscGamePiece(String pluginId, String name) {
		super(pluginId, name);
	}

	public StarmadaMiscGamePiece(GamePieceAttributes attributes) {
		super(attributes);
	}

	public StarmadaMiscGamePiece() {
		super();
	}

	protected GamePieceAttributes createAttributes() {
		return new StarmadaMiscGamePieceAttributes(this);
	}
}
