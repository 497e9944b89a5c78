/*
 * A miscellaneous board counter, such as a point-of-turn or point-of-slip marker, whose "type"
 * attribute selects it. Drawing it respects the FC board's hide settings.
 */
package gub.plugins.game.fc.gp;

import gub.board.GameBoard;
import gub.gp.GamePieceAttributes;
import gub.plugins.game.fc.FCGameBoard;

import java.awt.Graphics;

public class FCMiscGamePiece extends FCBaseGamePiece {
	/**
	 * Type values that the board's hide-point-counters setting suppresses.
	 */
	public static final String POINT_OF_TURN = "Point of Turn";
	public static final String POINT_OF_SLIP = "Point of Slip";

	public FCMiscGamePiece(String extraInfo, String basicName) {
		super(extraInfo, basicName);
	}

	public FCMiscGamePiece(GamePieceAttributes attributes) {
		super(attributes);
	}

	public FCMiscGamePiece() {
		super();
	}

	protected GamePieceAttributes createAttributes() {
		return new FCMiscGamePieceAttributes(this);
	}

	public String getType() {
		return (String) attribs.getAttribute("type");
	}

	public void setType(String s) {
		attribs.setAttribute("type", s);
	}

	/**
	 * Draws nothing when the Graphics is null. On a board, point markers are skipped when point
	 * counters are hidden, and every misc counter is skipped when misc counters are hidden.
	 */
	public void renderComponent(Graphics g, int x, int y) {
		if (g == null) return;
		
		GameBoard gb = getGameBoard();
		String type = getType();
		if (gb != null) {
			// The board is assumed to be an FCGameBoard.
			FCGameBoard fcgb = (FCGameBoard) gb;
			if (type != null 
					&& (type.equals(POINT_OF_SLIP) || (type.equals(POINT_OF_TURN))) 
					&& fcgb.isHidePointCounters()) 
			{
				return;
			}

			if (fcgb.isHideMiscCounters()) {
				return;
			}
		}
		// Pieces not on a board are always drawn.
		super.renderComponent(g, x, y);
	}
}
