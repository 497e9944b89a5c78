/*
 * Ship piece that can load a ship card definition when it is built. Its speed accessors go
 * straight to the ship attribute object in attribs.
 */
package gub.plugins.game.starmada.gp;

import gub.gp.GamePieceAttributes;

public class StarmadaShipGamePiece extends StarmadaMovingGamePiece {

	/**
	 * The cast works because createAttributes below makes the base constructor's attribs a
	 * StarmadaShipGamePieceAttributes. The definition is then loaded from the plugin directory.
	 */
	public StarmadaShipGamePiece(String pluginDir, String id,
			String definitionFilename) {
		super(pluginDir, id);
		((StarmadaShipGamePieceAttributes) attribs)
				.loadShipDefFilename(definitionFilename);
	}

	public StarmadaShipGamePiece(String pluginDir, String id) {
		super(pluginDir, id);
	}

	public StarmadaShipGamePiece(GamePieceAttributes attr) {
		super(attr);
	}

	public StarmadaShipGamePiece() {
		super();
	}

	/**
	 * Makes attribs hold ship attributes, which every cast in this class relies on.
	 */
	protected GamePieceAttributes createAttributes() {
		return new StarmadaShipGamePieceAttributes(this);
	}

	public int getCurrentSpeed() {
		return ((StarmadaShipGamePieceAttributes) attribs)
				.getCurrentSpeed();
	}

	// set the current Speed in the super class
	public void setCurrentSpeed(int currentSpeed) {
		((StarmadaShipGamePieceAttributes) attribs)
				.setCurrentSpeed(currentSpeed);
	}
}
