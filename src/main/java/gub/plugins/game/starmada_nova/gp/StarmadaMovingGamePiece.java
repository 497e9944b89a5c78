/*
 * Game piece for Starmada units that move. It builds attributes that carry a current speed, and it
 * uses StarmadaMovingPromptDlg to ask for initial speed and facing.
 */
package gub.plugins.game.starmada_nova.gp;

import gub.GameController;
import gub.gp.GamePieceAttributes;
import gub.gp.GamePiecePromptDlg;

import java.awt.Frame;

public class StarmadaMovingGamePiece extends StarmadaBaseGamePiece {

	public StarmadaMovingGamePiece(String pluginId, String name) {
		super(pluginId, name);
	}

	public StarmadaMovingGamePiece(GamePieceAttributes attributes) {
		super(attributes);
	}

	public StarmadaMovingGamePiece() {
		super();
	}

	protected GamePieceAttributes createAttributes() {
		return new StarmadaMovingGamePieceAttributes(this);
	}

	protected GamePiecePromptDlg getPromptDlg(Frame parent, GameController c) {

		// The dialog reads and writes speed and facing on this piece's attribute object, which
		// createAttributes above supplies.
		return new StarmadaMovingPromptDlg(parent, "Moving Ship", c, this);
	}
}
