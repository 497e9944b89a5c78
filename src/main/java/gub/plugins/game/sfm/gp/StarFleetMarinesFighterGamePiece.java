/*
 * Fighter piece: it moves like any moving piece but creates
 * StarFleetMarinesFighterGamePieceAttributes, so its attributes have their own type.
 */
package gub.plugins.game.sfm.gp;

import gub.gp.GamePieceAttributes;

public class StarFleetMarinesFighterGamePiece extends StarFleetMarinesMovingGamePiece {
   public StarFleetMarinesFighterGamePiece(String path, String name) {
      super(path, name);
   }

   public StarFleetMarinesFighterGamePiece(GamePieceAttributes attribs) {
      super(attribs);
   }

   public StarFleetMarinesFighterGamePiece() {
      super();
   }

   protected GamePieceAttributes createAttributes() {
      return new StarFleetMarinesFighterGamePieceAttributes(this);
   }

}
