/*
 * Targets a selection from the launching piece. Only that piece's ID is serialized; getGamePiece
 * finds the transient piece again through the GameController when it is null.
 */
package gub.plugins.game.sfb.gp;

import gub.GameController;

public class MultiShipTargetSelection extends ShipTargetSelection {
	static final long serialVersionUID = -1846955029195774000L;
	
	String fromId;
	transient SFBMovingGamePiece gp;
	public MultiShipTargetSelection(SFBMovingGamePiece gp, String designator) {
		super(designator);
		if (gp != null)
			fromId = gp.getID();
		this.gp = gp;
	}
	
	public SFBMovingGamePiece getGamePiece(GameController gc) {
		if (gp == null) {
			gp = (SFBMovingGamePiece)(gc.getGamePiece(fromId));
		}
		return gp;
	}
}
