/*
 * Supplies the Starmada-Nova board, whose attributes object is a StarmadaGameBoardAttributes, and
 * passes opponent ship-card numbering through to those attributes.
 */
package gub.plugins.game.starmada_nova;

import gub.GameController;
import gub.board.GameBoard;
import gub.board.GameBoardAttributes;

/**
 * The board component used by the Starmada-Nova game.
 */
public class StarmadaGameBoard extends GameBoard {
	public StarmadaGameBoard(GameController controller) {
		super(controller);
	}
        /**
         * Keys the attributes by the game plugin definition id.
         */
        public GameBoardAttributes createAttributes() {
            return new StarmadaGameBoardAttributes(getGamePlugin().getGamePluginDefinition().getId());
        }
	/**
	 * The cast holds because createAttributes always builds StarmadaGameBoardAttributes.
	 */
	public int getOpponentShipCardNumber(String opponentName) {
		return ((StarmadaGameBoardAttributes)attribs).getOpponentShipCardNumber(opponentName);
	}
}
