/*
 * Ship game piece: a moving piece whose attributes are StarmadaShipGamePieceAttributes, with speed
 * accessors that forward to them. One constructor also loads a ship definition file right away.
 */
package gub.plugins.game.starmada_nova.gp;

import gub.gp.GamePieceAttributes;

public class StarmadaShipGamePiece extends StarmadaMovingGamePiece {

	public StarmadaShipGamePiece(String pluginId, String name,
			String shipdefFile) {
		// attribs must already hold the StarmadaShipGamePieceAttributes instance after the super
		// call, or the cast below fails. The definition is loaded from the plugin directory.
		super(pluginId, name);
		((StarmadaShipGamePieceAttributes) attribs)
				.loadShipDefFilename(shipdefFile);
	}

	public StarmadaShipGamePiece(String pluginId, String name) {
		super(pluginId, name);
	}

	public StarmadaShipGamePiece(GamePieceAttributes attributes) {
		super(attributes);
	}

	public StarmadaShipGamePiece() {
		super();
	}

	protected GamePieceAttributes createAttributes() {
		return new StarmadaShipGamePieceAttributes(this);
	}

	public int getCurrentSpeed() {
		return ((StarmadaShipGamePieceAttributes) attribs).getCurrentSpeed();

	}

	public void setCurrentSpeed(int speed) {
		((StarmadaShipGamePieceAttributes) attribs).setCurrentSpeed(speed);
	}

}
