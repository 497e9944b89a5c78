/*
 * Adds an integer "current_speed" attribute, starting at 0, to the base Starmada piece attributes.
 */
package gub.plugins.game.starmada.gp;

import gub.gp.GamePiece;

public class StarmadaMovingGamePieceAttributes extends
		StarmadaBaseGamePieceAttributes {

	static final long serialVersionUID = 4737124289659158205L;

	public StarmadaMovingGamePieceAttributes(GamePiece gamePiece) {
		super(gamePiece);
	}

	protected void initAttributes() {
		super.initAttributes();
		setAttribute("current_speed", new Integer(0));
	}

	public int getCurrentSpeed() {
		// Falls back to 0 when the attribute is absent.
		return getIntAttribute("current_speed", 0);
	}

	public void setCurrentSpeed(int currentSpeed) {
		setAttribute("current_speed", new Integer(currentSpeed));
	}
}
