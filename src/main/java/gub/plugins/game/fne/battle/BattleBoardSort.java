/*
 * Singleton comparator used with SortUtil to order unit pieces for the battle board. Lower status
 * number comes first, then higher command rating, then higher attack, and finally designator in
 * natural string order.
 */
package gub.plugins.game.fne.battle;

import gub.plugins.game.fne.gp.UnitGamePiece;

import pd.pfranz.util.SortUtil;

public class BattleBoardSort implements SortUtil.Compare {
	private static BattleBoardSort sort = new BattleBoardSort();
	public static  BattleBoardSort instance() { return sort; }
	private BattleBoardSort() {}
	
	@Override
	public int compare(Object o, Object oo) {
		if (o instanceof UnitGamePiece && oo instanceof UnitGamePiece) {
			UnitGamePiece op = (UnitGamePiece)o; 
			UnitGamePiece oop = (UnitGamePiece)oo;
			// ascending by status number
			if (op.getStatusNumber() < oop.getStatusNumber()) return -1;
			if (op.getStatusNumber() > oop.getStatusNumber()) return 1;
			// descending by command
			if(op.getCommandRating()  > oop.getCommandRating()) return -1;
			if(op.getCommandRating()  < oop.getCommandRating()) return 1;
			// descending by attack
			if(op.getAttack()  > oop.getAttack()) return -1;
			if(op.getAttack()  < oop.getAttack()) return 1;
			return op.getDesignator().compareTo(oop.getDesignator());
		}
		// Any other pair is ordered by class name, so two non-unit objects of the same class
		// compare as equal.
		return o.getClass().getName().compareTo(oo.getClass().getName());
	}
	
}
