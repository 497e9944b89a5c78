/*
 * Attribute type for fighters; it adds nothing to the moving-piece attributes except its own class
 * and serial id.
 */
package gub.plugins.game.sfm.gp;

import gub.gp.GamePiece;

public class StarFleetMarinesFighterGamePieceAttributes extends StarFleetMarinesMovingGamePieceAttributes {
   static final long serialVersionUID = 477124289659158205L;

   public StarFleetMarinesFighterGamePieceAttributes(GamePiece parent) {
      super(parent);
   }

}
