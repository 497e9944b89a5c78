/*
 * Adds a hidden, revealable displacement_hex attribute to the base attributes and fixes the unit
 * type to "DisDev", replacing the base class's empty default.
 */
package gub.plugins.game.sfb.gp;

import gub.gp.GamePiece;

import java.util.Vector;

public class SFBDisDevGamePieceAttributes extends SFBBaseGamePieceAttributes {
	static final long serialVersionUID = 6452534499713283478L;

	public SFBDisDevGamePieceAttributes(GamePiece gp) {
		super(gp);
	}

	protected void initAttributes() {
		super.initAttributes();
		setAttribute("displacement_hex", "");
		// The "hidden" attribute names the key to hide, so the target hex is kept hidden, while
		// getRevealColumns below still lists it.
		setAttribute("hidden", "displacement_hex");
		setAttribute("unit_type", "DisDev");
	}

	public Vector getRevealColumns() {
		Vector v = super.getRevealColumns();
		v.addElement("displacement_hex");
		return v;
	}

	public Vector getInfoColumns() {
		Vector v = super.getInfoColumns();
		v.addElement("displacement_hex");
		return v;
	}
}
