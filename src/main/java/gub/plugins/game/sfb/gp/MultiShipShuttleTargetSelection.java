/*
 * Gives a shuttle row the moving game piece that owns its box, so boxes from several ships can
 * share one table.
 */
package gub.plugins.game.sfb.gp;

import gub.plugins.game.sfb.expendable.ShuttleBoxAssignment;

public class MultiShipShuttleTargetSelection extends ShuttleTargetSelection {
	SFBMovingGamePiece gp;
	
	public MultiShipShuttleTargetSelection(SFBMovingGamePiece gp, int bay, ShuttleBoxAssignment ba) {
		super(bay,ba);
		this.gp = gp;
	}
	
	public SFBMovingGamePiece getGamePiece() {
		return gp;
	}
}
