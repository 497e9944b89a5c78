/*
 * Moving piece that checks each move on the board and asks the player to confirm moves costing
 * more than the remaining movement, or covering more than one hex. The cost comes from the board's
 * static calculation, using the map overlay and this piece's unit type.
 */
package gub.plugins.game.sfm.gp;

import gub.gp.GamePieceAttributes;
import gub.plugins.game.sfm.StarFleetMarinesGameBoard;

import javax.swing.JOptionPane;

import pd.pfranz.map.BoardLocation;
import pd.pfranz.util.HexMapUtil;

public class StarFleetMarinesMovingGamePiece extends StarFleetMarinesBaseGamePiece {
   public StarFleetMarinesMovingGamePiece(String path, String name) {
      super(path, name);
   }

   public StarFleetMarinesMovingGamePiece(GamePieceAttributes attribs) {
      super(attribs);
   }

   public StarFleetMarinesMovingGamePiece() {
      super();
   }

   protected GamePieceAttributes createAttributes() {
      return new StarFleetMarinesMovingGamePieceAttributes(this);
   }

   public boolean isLegalMove(BoardLocation from, BoardLocation to) {
      if (!super.isLegalMove(from, to)) return false;
      StarFleetMarinesGameBoard board = (StarFleetMarinesGameBoard)getGameBoard();
      // With no board, or during pre-game setup, any move the parent allows is accepted without
      // dialogs.
      if (board == null || board.isPreGame()) return true;
      double cost = StarFleetMarinesGameBoard.calculateMovementCost(board.getMapOverlay(), getUnitType(), from, to);
      StarFleetMarinesMovingGamePieceAttributes atts = (StarFleetMarinesMovingGamePieceAttributes)getAttributeObject();
      try {
         // The parent component stays locked while dialogs are open, and the finally block
         // releases it on every return path.
         lockParentComp();
         if (cost > atts.getMovementLeft()) {
            int n = JOptionPane.showConfirmDialog(
               notifyParentComponent(),
               "This piece does not have enough movement left. (Cost = " +
               cost + ", Movement Left = " + atts.getMovementLeft() + ") Do you want to move again?");
            // showConfirmDialog returns 0 for Yes, so No, Cancel or closing the dialog rejects the
            // move.
            if (n != 0) return false;
         }

         // A range of zero or one hex passes. Longer jumps need a second confirmation even when
         // enough movement is left.
         if (HexMapUtil.range(from, to) <= 1) return true;
         int n = JOptionPane.showConfirmDialog(
            notifyParentComponent(),
            "This piece moved more than 1 hex. Do you want to move anyway?");
         if (n == 0) return true;
         return false;
      }
      finally {
         unlockParentComp();
      }
   }
}
