/*
 * A serializable record of one ship's repair choice, a flag and a short cost. It names its piece
 * by ID rather than holding the piece object.
 */
package gub.plugins.game.fne;

import gub.plugins.game.fne.gp.UnitGamePiece;

import java.io.Serializable;

public class RepairShip implements Serializable {
	static final long serialVersionUID = 2181313101673943191L;

	String pieceId;
	boolean repair;
	short cost;

	public RepairShip(UnitGamePiece piece) {
		this.pieceId = piece.getID();
	}

	public String getPieceId() {
		return pieceId;
	}

	public boolean isRepair() {
		return this.repair;
	}

	public void setRepair(boolean b) {
		this.repair = b;
	}

	public short getCost() {
		return this.cost;
	}

	public void setCost(short cost) {
		this.cost = cost;
	}

}
