/*
 * Miscellaneous Starmada piece whose only addition is a factory hook that gives it attributes
 * carrying a free-text type.
 */
package gub.plugins.game.starmada.gp;

import gub.gp.GamePieceAttributes;

public class StarmadaMiscGamePiece extends StarmadaBaseGamePiece {

	public StarmadaMiscGamePiece(String pluginDir, String id) {
		super(pluginDir, id);
	}

	public StarmadaMiscGamePiece(GamePieceAttributes attr) {
		super(attr);
	}

	public StarmadaMiscGamePiece() {
		super();
	}

	/**
	 * Called in place of the base factory, so every instance holds a
	 * StarmadaMiscGamePieceAttributes.
	 */
	protected GamePieceAttributes createAttributes() {
		return new StarmadaMiscGamePieceAttributes(this);
	}
}
