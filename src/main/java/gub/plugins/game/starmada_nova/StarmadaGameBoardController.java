/*
 * Board controller for Starmada-Nova whose only job beyond its base class is to build a
 * StarmadaGameBoard as its board.
 */
package gub.plugins.game.starmada_nova;

import gub.GameBoardController;
import gub.board.GameBoard;
import gub.event.GenericMessageListener;
import gub.plugins.game.GamePlugin;

import java.util.Properties;

public class StarmadaGameBoardController extends GameBoardController {
	private String strImagePrefix;

	public StarmadaGameBoardController(GenericMessageListener messageListener, Properties props, GamePlugin gp) {
		super(messageListener, props, gp);
	}

	/**
	 * Returning this subclass is what lets callers cast getGameBoard() to StarmadaGameBoard.
	 */
	public GameBoard createGameBoard() {
		return new StarmadaGameBoard(this);
	}
}
