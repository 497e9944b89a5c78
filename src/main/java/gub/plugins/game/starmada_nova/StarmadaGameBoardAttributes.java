/*
 * Board attributes that give each opponent name a stable small number, in the order the names are
 * first asked for.
 */
package gub.plugins.game.starmada_nova;

import gub.board.GameBoardAttributes;

import java.util.ArrayList;
import java.util.List;

public class StarmadaGameBoardAttributes extends GameBoardAttributes {
	static final long serialVersionUID = 499299989152526946L;

        public StarmadaGameBoardAttributes() {
        }

        public StarmadaGameBoardAttributes(String id) {
            super(id);
        }
	protected List<String> shipCardNames;
	/**
	 * The list is created on first use, so an empty or missing list still yields numbers starting
	 * at 0.
	 */
	public int getOpponentShipCardNumber(String opponentName) {
		if (shipCardNames == null) {
			shipCardNames = new ArrayList<String>();
		}
		return getNameNumber(shipCardNames, opponentName);
	}

	/**
	 * Returns the name's existing position, or appends it and returns the new position: "alice"
	 * gets 0, "bob" gets 1, and "alice" again gets 0. A null name gets -1 and is never stored.
	 */
	private int getNameNumber(List<String> nameList, String name) {
		if (name == null) {
			return -1;
		}
		int index = nameList.indexOf(name);
		if (index >= 0) {
			return index;
		}
		index = nameList.size();
		nameList.add(name);
		return index;
	}

}
