/*
 * Moving piece whose attributes object is StarFleetMarinesFrozenFacingGamePieceAttributes, which
 * starts with the facing marked frozen; the movement rules are inherited unchanged.
 */
package gub.plugins.game.sfm.gp;

import gub.gp.GamePieceAttributes;

public class StarFleetMarinesFrozenFacingGamePiece extends StarFleetMarinesMovingGamePiece {
   public StarFleetMarinesFrozenFacingGamePiece(String path, String name) {
      super(path, name);
   }

   public StarFleetMarinesFrozenFacingGamePiece(GamePieceAttributes attribs) {
      super(attribs);
   }

   public StarFleetMarinesFrozenFacingGamePiece() {
      super();
   }

   protected GamePieceAttributes createAttributes() {
      return new StarFleetMarinesFrozenFacingGamePieceAttributes(this);
   }

}
