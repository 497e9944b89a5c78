/*
 * Base attributes plus a "current_speed" integer, which starts at 0 and is read back with 0 as the
 * fallback.
 */
package gub.plugins.game.starmada_nova.gp;

import gub.gp.GamePiece;

public class StarmadaMovingGamePieceAttributes extends
		StarmadaBaseGamePieceAttributes {
	static final long serialVersionUID = 4737124289659158205L;

	public StarmadaMovingGamePieceAttributes(GamePiece piece) {
		super(piece);
	}

	protected void initAttributes() {
		super.initAttributes();
		setAttribute("current_speed", new Integer(0));
	}

	public int getCurrentSpeed() {
		return getIntAttribute("current_speed", 0);
	}

	public void setCurrentSpeed(int speed) {
		setAttribute("current_speed", new Integer(speed));
	}
}
