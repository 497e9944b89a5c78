/*
 * Starmada piece that moves: it supplies moving attributes with a current speed and opens a speed
 * and facing prompt. Ship pieces extend it.
 */
package gub.plugins.game.starmada.gp;

import gub.GameController;
import gub.gp.GamePieceAttributes;
import gub.gp.GamePiecePromptDlg;

import java.awt.Frame;

public class StarmadaMovingGamePiece extends StarmadaBaseGamePiece {

	public StarmadaMovingGamePiece(String pluginDir, String id) {
		super(pluginDir, id);
	}

	public StarmadaMovingGamePiece(GamePieceAttributes attr) {
		super(attr);
	}

	public StarmadaMovingGamePiece() {
		super();
	}

	/**
	 * Factory hook for the base class, so the attribute object always has a current speed.
	 */
	protected GamePieceAttributes createAttributes() {
		return new StarmadaMovingGamePieceAttributes(this);
	}

	/**
	 * The dialog is always titled "Moving Ship", whatever the subclass is.
	 */
	protected GamePiecePromptDlg getPromptDlg(Frame fr,
			GameController controller) {
		return new StarmadaMovingPromptDlg(
						 fr, "Moving Ship", controller, this);
	}

}
