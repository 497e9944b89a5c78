/*
 * Selects the local player's pieces at one board location for use in a battle, either as whole
 * stacks or as individual pieces. The static factories combine it with piece-ID filters. Fleets
 * that can be added are those at the hex not already in the battle hex. Fleets that can be deleted
 * are those at the hex that are already on the given side.
 */
package gub.plugins.game.fne.gp;

import gub.GameController;
import gub.gp.GamePiece;
import gub.gp.filter.Filter;
import gub.gp.filter.PieceIDFilter;
import gub.plugins.game.fne.BattleHex;

import pd.pfranz.map.BoardLocation;

public class GamePiecesToUseInBattleFilter extends Filter {

  BoardLocation loc;
  boolean returnStacks;

  public static Filter createFleetsToUse(BoardLocation location) {
    return new GamePiecesToUseInBattleFilter(location, true);
  }

  public static Filter createIndividualShipsToUse(BoardLocation location) {
    return new GamePiecesToUseInBattleFilter(location, false);
  }

  public static Filter createFleetsThatCanBeAdded(BattleHex bh, GameController gc) {
    return createFleetsToUse(bh.getLoc()).andNot(createFleetsInBattleHex(bh, gc));
  }

  public static Filter createFleetsThatCanBeDeleted(BattleHex bh, BattleHex.Side side, GameController gc) {
    return createFleetsToUse(bh.getLoc()).and(createFleetsOnBattleBoard(side, gc));
  }

  public static Filter createFleetsInBattleHex(BattleHex bh, GameController gc) {
    return PieceIDFilter.createTopPieceIDFilter(bh.getAllIDsInHex(), gc);
  }

  public static Filter createFleetsOnBattleBoard(BattleHex.Side side, GameController gc) {
    return PieceIDFilter.createTopPieceIDFilter(side.getAllIDsOnSide(), gc);
  }

  /**
   * Create a Filter that returns true if piece is owned locally, and is in given location, and
   * if (returnStacks &amp;&amp; the piece is the top piece) || (!returnStacks &amp;&amp; the piece is not a stack piece).
   */
  public GamePiecesToUseInBattleFilter(BoardLocation location, boolean returnStacks) {
    super(false);
    this.loc = location;
    this.returnStacks = returnStacks;
  }

  /**
   * A piece that is not a UnitGamePiece causes a ClassCastException. Ownership and location are
   * checked first. With returnStacks, only a piece named as its own top of stack passes; otherwise
   * only pieces that are not stack pieces pass.
   */
  public boolean isSelected(GamePiece piece) {
    UnitGamePiece uPiece = (UnitGamePiece) piece;
    if (!uPiece.isLocalOwner()) {
      return false;
    }
    if (!uPiece.getBoardLocation().equals(loc)) {
      return false;
    }
    String topOfStack = piece.getAttributeObject().getTopOfStack();
    if (returnStacks) {
      return topOfStack.equals(piece.getID());
    } else {
      return !piece.isStackPiece();
    }
  }
}
