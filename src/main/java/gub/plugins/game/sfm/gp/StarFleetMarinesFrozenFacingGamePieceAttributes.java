/*
 * Moving-piece attributes that set is_facing_frozen to true at initialisation, after the parent
 * defaults, so the flag starts on.
 */
package gub.plugins.game.sfm.gp;

import gub.gp.GamePiece;

public class StarFleetMarinesFrozenFacingGamePieceAttributes extends StarFleetMarinesMovingGamePieceAttributes {
   static final long serialVersionUID = 4737124289659158205L;

   public StarFleetMarinesFrozenFacingGamePieceAttributes(GamePiece parent) {
      super(parent);
   }

   protected void initAttributes() {
      super.initAttributes();
      setAttribute("is_facing_frozen", Boolean.valueOf(true));
   }
}
