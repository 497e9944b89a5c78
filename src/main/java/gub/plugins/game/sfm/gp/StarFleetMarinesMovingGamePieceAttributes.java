/*
 * Attributes for pieces that move, tracking maximum and remaining movement as doubles. Remaining
 * movement drops by the terrain cost each time the piece's board location changes. decode sets the
 * maximum from a fixed table keyed by unit type.
 */
package gub.plugins.game.sfm.gp;

import gub.event.PieceEvent;
import gub.gp.GamePiece;
import gub.plugins.game.sfm.StarFleetMarinesGameBoard;

import java.util.HashMap;
import java.util.Map;

import pd.pfranz.map.BoardLocation;

public class StarFleetMarinesMovingGamePieceAttributes extends StarFleetMarinesBaseGamePieceAttributes {
   static final long serialVersionUID = 4737124289659158205L;

   /**
    * Movement points per unit-type string, shared by every instance. HQ gets 0.
    */
   static final Map<String, Integer> movementAllowance = new HashMap<String, Integer>();
   static {
      movementAllowance.put("AssaultShuttle", 12);
      movementAllowance.put("BombShuttle", 12);
      movementAllowance.put("CombatEngineerVehicle", 6);
      movementAllowance.put("CommandPostVehicle", 6);
      movementAllowance.put("Commando", 4);
      movementAllowance.put("Engineer", 3);
      movementAllowance.put("Fighter", 15);
      movementAllowance.put("GroundAssaultVehicle", 6);
      movementAllowance.put("GroundCombatVehicle", 6);
      movementAllowance.put("GroundWeaponVehicle", 6);
      movementAllowance.put("HQ", 0);
      movementAllowance.put("HeavyAssaultShuttle", 12);
      movementAllowance.put("HeavyWeapon", 3);
      movementAllowance.put("Marine", 3);
      movementAllowance.put("Prime", 4);
      movementAllowance.put("Shuttle", 12);
      movementAllowance.put("Sniper", 4);
      movementAllowance.put("Tank", 5);
      movementAllowance.put("TransportShuttle", 12);
      movementAllowance.put("Truck", 6);
   }

   public StarFleetMarinesMovingGamePieceAttributes(GamePiece parent) {
      super(parent);
   }

   protected void initAttributes() {
      super.initAttributes();
      setAttribute("max_movement", new Double(0));
      setAttribute("movement_left", new Double(0));
   }


   public double getMaxMovement() {
      return getDoubleAttribute("max_movement", 0);
   }

   public void setMaxMovement(double val) {
      setAttribute("max_movement", new Double(val));
   }

   public double getMovementLeft() {
      return getDoubleAttribute("movement_left", 0);
   }

   public void setMovementLeft(double val) {
      setAttribute("movement_left", new Double(val));
   }

   public double calculateMovementCost(BoardLocation from, BoardLocation to) {
      StarFleetMarinesGameBoard board = (StarFleetMarinesGameBoard)getGameBoard();
      // With no board, each move costs 1.
      if (board == null) return 1;
      return StarFleetMarinesGameBoard.calculateMovementCost(board.getMapOverlay(), getUnitType(), from, to);
   }

   /**
    * Only a direct single-piece move is charged; group changes and undo events leave movement
    * untouched. For example, with 3.0 left, a move costing 2.0 leaves 1.0. Nothing here stops the
    * value from going below zero.
    */
   protected void changePiece(PieceEvent event) {
      if ("boardLocation".equals(event.getAttribute()) && !event.isGroupChange() && !event.isUndo()) {
         BoardLocation to = (BoardLocation)event.getNewValue();
         BoardLocation from = (BoardLocation)event.getOldValue();
         double cost = calculateMovementCost(from, to);
         setMovementLeft(getMovementLeft() - cost);
      }
   }

   public boolean decode(String str, String loc) {
      boolean ret = super.decode(str, loc);
      // The unit type comes from super.decode, so this lookup must follow it; "Marine", for
      // example, sets max movement to 3.0. Types not in the table keep their current maximum, and
      // movement left is not reset here.
      Integer allow = movementAllowance.get(getUnitType());
      if (allow != null) setMaxMovement(allow.intValue());
      return ret;
   }

}
