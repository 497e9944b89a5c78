/*
 * Keeps the movement state of a moving piece in its named attributes: speeds, move counters,
 * movement cost, speed plot, base rotation rate, the list of tracking pieces, and the weapon and
 * expendable vectors. changePiece reacts to boardLocation and current_speed events by counting
 * moves, setting the moved-this-turn flag, stepping the movement status and passing the new speed
 * to tracking pieces. Setting a speed plot or a rotation rate rebuilds alarms shared through the
 * game's AlarmController, keyed by turn and impulse. The piece records the keys it joined in a
 * comma-joined attribute, so the next rebuild or delete can remove its own entry and drop any
 * alarm left empty. SFBSavePositionInfo captures location, facing and both move counters so
 * restoreBoardLocationInfo can put them back.
 */
package gub.plugins.game.sfb.gp;

import gub.GameController;
import gub.board.alarm.AlarmController;
import gub.board.alarm.AlarmDefinition;
import gub.event.PieceEvent;
import gub.gp.FacingGamePieceAttributes;
import gub.gp.GamePiece;
import gub.gp.GamePieceAttributes;
import gub.plugins.game.sfb.Eaf;
import gub.plugins.game.sfb.SFBGameBoard;
import gub.plugins.game.sfb.SFBGameBoardAttributes;
import gub.plugins.game.sfb.SFBPlugin;
import gub.plugins.game.sfb.SSD;
import gub.plugins.game.sfb.SpeedPlot;
import gub.plugins.game.sfb.SystemBoxStatus;
import gub.plugins.game.sfb.alarm.BaseRotateAlarm;
import gub.plugins.game.sfb.alarm.ChangeSpeedAlarm;
import gub.plugins.game.sfb.alarm.ImpulseAlarmCriteria;

import java.awt.Point;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import pd.pfranz.map.BoardLocation;
import pd.pfranz.util.StringSplitter;

/**
 * Every value lives in the inherited attribute map rather than in fields, so each getter supplies
 * its own default when an attribute is absent.
 */
public class SFBMovingGamePieceAttributes extends SFBBaseGamePieceAttributes {
   static final long serialVersionUID = 6677168130568991081L;

   public SFBMovingGamePieceAttributes() {
   }
   public SFBMovingGamePieceAttributes(GamePiece gp) {
      super(gp);
   }
   /**
    * moved_this_turn starts true. total_boxes, boxes_left, size_class, tracking_pieces and
    * other_expendables are not seeded here, so the defaults in their getters apply.
    */
   protected void initAttributes() {
      super.initAttributes();
      setAttribute("moved_this_turn",true);
      setAttribute("initial_tractor_speed", new Integer(0));
      setAttribute("previous_speed",new Integer(0));
      setAttribute("current_speed",new Integer(0));
      setAttribute("actual_speed", new Integer(0));
      setAttribute("movement_cost", new Double(0));
      setAttribute("total_movement_cost", new Double(0));
      setAttribute("num_of_moves", new Integer(0));
      setAttribute("rotation_rate", new Integer(0));
      setAttribute("turn_mode", "");
      setAttribute("speed_plot", "");
      setAttribute("use_impulse", false);
        setAttribute("ignore_use_impulse", false);
      setAttribute("movement_status", "");
      setAttribute("drone_racks", new Vector());
      setAttribute("plasma_racks", new Vector());
      setAttribute("plasma_launchers", new Vector());
      
   }
   
   /**
    * Adds current_speed after the columns the parent already reports.
    */
   public Vector getInfoColumns()
       {
       Vector v = super.getInfoColumns();
       v.addElement("current_speed");
       return v;
       }
   
   /**
    * Only boardLocation and current_speed events are handled; all other attributes are ignored
    * here.
    */
   protected void changePiece(PieceEvent pe) {
      if("boardLocation".equals(pe.getAttribute())) {
         // Group changes and undos move the piece without counting as moves, and they skip the
         // moved-this-turn check below.
         if(!pe.isGroupChange() && !pe.isUndo()) {
            if(pe.getOldValue() != null) {
               // A location of (-1, -1) means the piece was not yet on the board.
               BoardLocation oldLoc = (BoardLocation)pe.getOldValue();
               if(oldLoc.x != -1 || oldLoc.y != -1) {
                  // Both the per-turn counter and the per-impulse counter advance by one for each
                  // real step.
                  incrementMoves();
                  incrementImpulseMoves();
               }
            }
            // The piece counts as moved once its impulse moves reach the movement count that
            // SFBPlugin allows for the current speed at the impulse after getCurrentImpulse();
            // below that count the flag is left as it is.
            if(getNumOfImpulseMoves() >= SFBPlugin.getMovementCountThisImpulse(getCurrentSpeed(),(((SFBPlugin)getGamePlugin()).getCurrentImpulse()+1),(((SFBPlugin)getGamePlugin()).getNumberOfImpulses()))) {
               setMovedThisTurn(true);
            }
         }
         // Movement status steps "" to "?" and "N" to "Y" on a move, and an undo steps back "?" to
         // "" and "Y" to "N"; any other value stays unchanged.
         if (!pe.isUndo()) {
            if ("".equals(getMovementStatus())) {
               setMovementStatus("?");
            } else if ("N".equals(getMovementStatus())) {
               setMovementStatus("Y");
            }
         }
         else {
            if ("?".equals(getMovementStatus())) {
               setMovementStatus("");
            } else if ("Y".equals(getMovementStatus())) {
               setMovementStatus("N");
            }
         }
      } else if("current_speed".equals(pe.getAttribute()) && (pe.getNewValue()
        != null) && isLocal()) {
         // The event's new value is the new speed; a missing old value counts as 0.
         int refuseSpeed = (Integer)pe.getNewValue();
         int oldSpeed = 0;
         if(pe.getOldValue() != null) {
            oldSpeed = (Integer)pe.getOldValue();
         }
         // Any local speed change marks the piece as moved this turn.
         setMovedThisTurn(true);
         // Starting from a standstill clears the move count; for example 0 to 8 resets
         // num_of_moves to 0, while 8 to 10 keeps it.
         if(oldSpeed == 0 && refuseSpeed != 0 && refuseSpeed != oldSpeed) {
            setNumOfMoves(0);
         }
         // The sign of the new speed decides the reverse and still flags: -3 sets reverse, 0 sets
         // sitting still, and 5 clears both.
         setMovingInReverse(refuseSpeed < 0);
         setSittingStill(refuseSpeed == 0);
         // Stopping also clears the move count.
         if(refuseSpeed == 0) {
            setNumOfMoves(0);
         }
         // Pieces tracking this one follow its speed.
         List pieces = getTrackingPieces();
         GameController gc = getGameController();
         if(gc != null) {
            // Discarded keys and pieces that are not SFBMovingGamePiece are skipped; the rest get
            // the same speed.
            for(int i=0;i<pieces.size();i++) {
               if(gc.isDiscarded((String)pieces.get(i))) continue;
               GamePiece gp = gc.getGamePiece((String)pieces.get(i));
               if(gp instanceof SFBMovingGamePiece) {
                  ((SFBMovingGamePiece)gp).setCurrentSpeed(refuseSpeed);
               }
            }
         }
      }
   }
   public void setBoardLocation(BoardLocation bl) {
      boolean hasChanged = (bl != null && !(bl.equals(getBoardLocation())));
      super.setBoardLocation(bl);
   }
   /**
    * Only a real change of facing marks the piece as moved; setting the same facing leaves the
    * flag alone.
    */
   public void setFacing(int angle) {
      boolean hasChanged = (angle != getFacing());
      super.setFacing(angle);
      if(hasChanged) {
         setMovedThisTurn(true);
      }
   }
   /**
    * Move counters are restored only for single-piece changes, while the moved flag is always
    * cleared, whatever the snapshot held.
    */
   protected void restoreBoardLocationInfo(GamePieceAttributes.SavePositionInfo spi) {
      super.restoreBoardLocationInfo(spi);
      if(!isGroupChange()) {
         undoAttribute("num_of_moves",new Integer(((SFBSavePositionInfo)spi).getNumOfMoves()));
         undoAttribute("num_of_imp_moves",new Integer(((SFBSavePositionInfo)spi).getNumOfImpulseMoves()));
      }
      setMovedThisTurn(false);
   }
   
   /**
    * The snapshot pairs with restoreBoardLocationInfo, adding both move counters to location and
    * facing.
    */
   public GamePieceAttributes.SavePositionInfo
       getBoardLocationInfo()
       {
           return new SFBSavePositionInfo(getBoardLocation(),
                   getFacing(),
                   getNumOfMoves(),
                   getNumOfImpulseMoves());
       }
   
   public int getTotalBoxes() {
     return getIntAttribute("total_boxes", 0);
   }

   public void setTotalBoxes (int num) {
       setAttribute("total_boxes", new Integer(num));
   }

   public int getBoxesLeft() {
     // Returns 0 when boxes_left has never been set.
     if(getAttribute("boxes_left") == null) return 0;
     return ((Integer)getAttribute("boxes_left")).intValue();
   }
   
   public void setBoxesLeft(int num) {
      setAttribute("boxes_left", new Integer(num));
   }
   
   public int getActualSpeed() {
      // When actual_speed is absent it falls back to the current speed.
      return getIntAttribute("actual_speed", getCurrentSpeed());
   }

   public void setActualSpeed(int num) {
      // Setting the actual speed always recomputes current_speed through calcCurrentSpeed.
      setAttribute("actual_speed", new Integer(num));
      calcCurrentSpeed();
   }
   
   public int getCurrentSpeed() {
      return getIntAttribute("current_speed", 0);
   }
   
   public void setCurrentSpeed(int num) {
      setAttribute("current_speed", new Integer(num));
   }
   
   public void setPreviousSpeed(int newSpeed) {
      setAttribute("previous_speed", new Integer(newSpeed));
   }

   public int getPreviousSpeed() {
      return getIntAttribute("previous_speed", 0);
   }
   
   public void setUseImpulse(boolean uI) {
      setAttribute("use_impulse", uI);
   }
   
   public boolean getUseImpulse() {
      return getBooleanAttribute("use_impulse", false);
   }

   public void setIgnoreUseImpulse(boolean uI) {
      setAttribute("ignore_use_impulse", uI);
   }
   
   public boolean getIgnoreUseImpulse() {
      return getBooleanAttribute("ignore_use_impulse", false);
   }
   
   public int getSizeClass() {
      // Pieces without a size_class attribute report 3.
      return getIntAttribute("size_class", 3);
   }
   
   /**
    * True when the plotted speed at this impulse differs from the speed at the next one.
    */
   public boolean changesSpeed(int impulse) {
      SpeedPlot sp = new SpeedPlot(getSpeedPlot());
      return sp.getSpeed(impulse) !=  sp.getSpeed(impulse+1);
   }
   
   public void setSpeedPlot(String plot) {
      // Storing a plot rebuilds this piece's speed alarms at once, so a game controller with an
      // alarm controller must already be present.
      setAttribute("speed_plot", plot);
      createSpeedPlotAlarms(plot);
   }
   
   public void createSpeedPlotAlarms() {
     createSpeedPlotAlarms(getSpeedPlot());
   }
   
   /**
    * Any alarm entries this piece already has are removed first. Each speed break that starts
    * after impulse 1 gets a key "Impulse<turn>.<start>", reuses an existing alarm with that key or
    * creates one that fires two impulses earlier, and adds this ship's new speed to it. For
    * example, a break at impulse 9 in turn 3 gives key Impulse3.9 with criteria TurnImpulse(3, 7).
    * Breaks at impulse 1 or below get no alarm and no recorded key.
    */
   public void createSpeedPlotAlarms(String plot) {
     AlarmController ac = getGameController().getAlarmController();
     
     deleteSpeedPlotAlarms();
           
     SpeedPlot sp = new SpeedPlot(plot);
     List speedBreaks = sp.getSpeedBreaks();
     List alarmKeys = new ArrayList();
     AlarmDefinition csad = SFBPlugin.getChangeSpeedAlarmDef();
     SFBPlugin plugin = (SFBPlugin) getGameController().getGamePlugin();
     boolean duringTurnEaf = ((SFBGameBoard)getGameController().getGameBoard()).isFirstImpulse();
     int curTurn = plugin.getCurrentTurnImpulse().turn;
     Eaf eaf = (Eaf) getAttribute("Eaf");
     // With an Eaf that is not marked during-turn, and the board not at its first impulse, the
     // alarms go into the next turn.
     if(eaf != null && !eaf.getDuringTurn() && !duringTurnEaf) {
       curTurn++;
     }
     for(int i=0;i<speedBreaks.size();i++) {
         SpeedPlot.SpeedImpulse si = (SpeedPlot.SpeedImpulse)speedBreaks.get(i);
         String alarmKey = "Impulse" + curTurn + "." + si.startingImpulse;
         if(si.startingImpulse > 1) {
             alarmKeys.add(alarmKey);
             List alarms = ac.findAlarms(alarmKey);
             ChangeSpeedAlarm csa = null;
             // Pieces with breaks at the same impulse share one alarm; only the first alarm found
             // for a key is used.
             if(alarms != null && alarms.size() != 0) csa = (ChangeSpeedAlarm) alarms.get(0);
             if(csa == null) {
                 csa = (ChangeSpeedAlarm) csad.createAlarm();
                 csa.setKey(alarmKey);
                 csa.setMessage("");
                 SFBGameBoardAttributes.TurnImpulse ti = new SFBGameBoardAttributes.TurnImpulse(curTurn,si.startingImpulse-2);
                 ImpulseAlarmCriteria ac2 = new ImpulseAlarmCriteria(ti);
                 csa.setCriteria(ac2);
                 ac.addAlarm(csa);
             }
             
             ChangeSpeedAlarm.ShipSpeed ss = new ChangeSpeedAlarm.ShipSpeed(getLabel(),getID(),si.speed);
             csa.addShip(ss);
         }
     }
     
     // The joined keys let deleteSpeedPlotAlarms find this piece's entries later.
     setSpeedPlotAlarms(StringSplitter.join(alarmKeys,","));
   }
   
   /**
    * For each recorded key only this piece's entry is removed, and an alarm is deleted once no
    * ship entries remain. The stored key string is not cleared here; createSpeedPlotAlarms
    * overwrites it after rebuilding.
    */
   public void deleteSpeedPlotAlarms() {
     String speedPlotAlarms = getSpeedPlotAlarms();

     AlarmController ac = getGameController().getAlarmController();

     // Remove old speed plot
     if (speedPlotAlarms != null) {
       Vector v = StringSplitter.splitString(speedPlotAlarms, ",");
       for (int i = 0; i < v.size(); i++) {
         List alarms = ac.findAlarms(((String)v.elementAt(i)));
         if(alarms != null && alarms.size() != 0) {
           ChangeSpeedAlarm csa = null;
           csa = (ChangeSpeedAlarm) alarms.get(0);
           csa.deleteShip(getID());
           if(csa.getNumOfShipSpoeds() == 0) ac.deleteAlarm(csa);
         }
       }
     }
   }
   
   public String getSpeedPlot() {
     return (String)getAttribute("speed_plot");
   }
   
   public void setSpeedPlotAlarms(String s) {
       setAttribute("speed_plot_alarms", s);
   }
   
   public String getSpeedPlotAlarms() {
       return (String)getAttribute("speed_plot_alarms");
   }
   
   public void recreateBaseRotationAlarms() {
       createBaseRotationAlarms(getBaseRotationRate());
   }
   /**
    * Each table lists the impulses at which rotation alarms are placed for a rate of 1 to 4; a
    * rate of N has N entries.
    */
   static final int rotationRate4Impulses[] = { 4, 12, 20, 28 };
   static final int rotationRate3Impulses[] = { 7, 17, 28 };
   static final int rotationRate2Impulses[] = { 12, 28 };
   static final int rotationRate1Impulses[] = { 28 };
   /**
    * Follows the pattern of createSpeedPlotAlarms, but each alarm fires one impulse before its
    * listed impulse. For example, rate 2 in turn 5 gives keys Rotate5.12 and Rotate5.28 with
    * criteria (5, 11) and (5, 27).
    */
   public void createBaseRotationAlarms(int rate) {
       AlarmController ac = getGameController().getAlarmController();
       
       deleteBaseRotationAlarms();
       
       List alarmKeys = new ArrayList();
       AlarmDefinition brad = SFBPlugin.getBaseRotateAlarmDef();
       SFBPlugin plugin = (SFBPlugin) getGameController().getGamePlugin();
       SFBGameBoard gb = (SFBGameBoard) getGameController().getGameBoard();
       boolean duringTurnEaf = gb.isFirstImpulse();
       int curTurn = plugin.getCurrentTurnImpulse().turn;
       Eaf eaf = (Eaf) getAttribute("Eaf");
       if(eaf != null && !eaf.getDuringTurn() && !duringTurnEaf) {
           curTurn++;
       }
       
       int rotationRate[] = null;

       switch(rate) {
           case 1:
             rotationRate = rotationRate1Impulses;
             break;
           case 2:
             rotationRate = rotationRate2Impulses;
             break;
           case 3:
             rotationRate = rotationRate3Impulses;
             break;
           case 4:
             rotationRate = rotationRate4Impulses;
             break;
           // Rates outside 1 to 4, including the default 0, return after the old entries are
           // removed, so no alarms remain and base_rotation_alarms keeps its previous keys.
           default: // Unsupported rate
             return;
       }
       
       for(int i=0;i<rotationRate.length;i++) {
         String alarmKey = "Rotate" + curTurn + "." + rotationRate[i];
         alarmKeys.add(alarmKey);
           List alarms = ac.findAlarms(alarmKey);
           BaseRotateAlarm bra = null;
           if(alarms != null && alarms.size() != 0) bra = (BaseRotateAlarm) alarms.get(0);
           if(bra == null) {
               bra = (BaseRotateAlarm) brad.createAlarm();
               bra.setKey(alarmKey);
               bra.setMessage("");
               SFBGameBoardAttributes.TurnImpulse ti = new SFBGameBoardAttributes.TurnImpulse(curTurn,rotationRate[i]-1);
               ImpulseAlarmCriteria ac2 = new ImpulseAlarmCriteria(ti);
               bra.setCriteria(ac2);
               ac.addAlarm(bra);
           }
           
           // Each entry holds this base's label, ID and rate; pieces sharing a key share the
           // alarm.
           BaseRotateAlarm.BaseRotation br = new BaseRotateAlarm.BaseRotation(getLabel(),getID(),rate);
           bra.addBase(br);
       }

       setBaseRotationAlarms(StringSplitter.join(alarmKeys,","));
   }
   
   /**
    * Mirrors deleteSpeedPlotAlarms: this piece's entry is removed from each recorded alarm, and
    * alarms with no bases left are deleted.
    */
   public void deleteBaseRotationAlarms() {
     String baseRotationAlarms = getBaseRotationAlarms();

     AlarmController ac = getGameController().getAlarmController();

     // Remove old base rotation alarms
     if (baseRotationAlarms != null) {
       Vector v = StringSplitter.splitString(baseRotationAlarms, ",");
       for (int i = 0; i < v.size(); i++) {
         List alarms = ac.findAlarms(((String)v.elementAt(i)));
         if(alarms != null && alarms.size() != 0) {
           BaseRotateAlarm bra = null;
           bra = (BaseRotateAlarm) alarms.get(0);
           bra.deleteBase(getID());
           if(bra.getNumOfBaseRotations() == 0) ac.deleteAlarm(bra);
         }
       }
     }
   }
   
   public int getBaseRotationRate() {
       return getIntAttribute("rotation_rate", 0);
   }
   
   public void setBaseRotationRate(int rate) {
      // Setting a rate always rebuilds the rotation alarms; a rate of 0 only removes the old ones.
      setAttribute("rotation_rate", new Integer(rate));
      
      createBaseRotationAlarms(rate);
   }
   
   public void setBaseRotationAlarms(String s) {
       setAttribute("base_rotation_alarms", s);
   }
   
   public String getBaseRotationAlarms() {
       return (String)getAttribute("base_rotation_alarms");
   }
   
   public void setInitialTractorSpeed(int speed) {
      setAttribute("initial_tractor_speed", new Integer(speed));
   }
   
   public int getInitialTractorSpeed() {
      return getIntAttribute("initial_tractor_speed", 0);
   }
   
   public void setNumOfMoves(int num) {
      setAttribute("num_of_moves", new Integer(num));
   }   
   
   public int getNumOfMoves() {
     return getIntAttribute("num_of_moves", 0);
   }
   
   /**
    * Neither counter is bounded, so a decrement from 0 gives -1.
    */
   public void incrementMoves() {
      setNumOfMoves(getNumOfMoves()+1);
   }
   
   public void decrementMoves() {
      setNumOfMoves(getNumOfMoves()-1);
   }

   public void setNumOfImpulseMoves(int num) {
      setAttribute("num_of_imp_moves", new Integer(num));
   }   
   
   public int getNumOfImpulseMoves() {
     return getIntAttribute("num_of_imp_moves", 0);
   }
   
   public void incrementImpulseMoves() {
      setNumOfImpulseMoves(getNumOfImpulseMoves()+1);
   }
   
   public void decrementImpulseMoves() {
      setNumOfImpulseMoves(getNumOfImpulseMoves()-1);
   } 
   
   public boolean getMovedThisTurn() {
      // A piece with no moved_this_turn attribute counts as having moved.
      return getBooleanAttribute("moved_this_turn", true);
   }
   
   public void setMovedThisTurn(boolean moved) {
      setAttribute("moved_this_turn",moved);
   }  
   
   /**
    * changePiece uses the values "", "?", "N" and "Y".
    */
   public String getMovementStatus()
   {
       return getStringAttribute("movement_status", "");
   }

   public void setMovementStatus(String status)
   {
       setAttribute("movement_status", status);
   }

   /**
    * A movement cost stored as a String makes getDoubleAttribute throw ClassCastException. The
    * string is then parsed, falling back to 1.0 if parsing fails, and written back as a Double so
    * later reads avoid the exception. Any other stored type yields 1.0 and is left in place.
    */
   public double getMovementCost() {
     try {
         return getDoubleAttribute("movement_cost", 0);
     } catch (java.lang.ClassCastException cce) {
         if (getAttribute("movement_cost") instanceof String) {
             // Convert a movement cost stored as a string to a double
             Double mCstr = new Double(1.0);
             try {
                 mCstr = Double.valueOf(getStringAttribute("movement_cost", "1.0"));
             } catch (Throwable t) {
                 // keep the default of 1.0
             }
             setAttribute("movement_cost", mCstr);
             return mCstr.doubleValue();
         }
         return 1.0;
     }
   }
   
   public String getTurnMode() {
      return (String)getAttribute("turn_mode");
   }
   
   public void setTurnMode(String tm) {
      setAttribute("turn_mode", tm);
   }
   
   public void setMovementCost(double cost) {
      setAttribute("movement_cost", new Double(cost));
   }
   
   public double getTotalMovementCost() {
     // When total_movement_cost is absent it falls back to the movement cost, and calcCurrentSpeed
     // then returns the speed unchanged.
     return getDoubleAttribute("total_movement_cost", getMovementCost());
   }
   
   public void setTotalMovementCost(double cost) {
      setAttribute("total_movement_cost", new Double(cost));
   }
   
   public void calcCurrentSpeed() {
     setCurrentSpeed(calcCurrentSpeed(getActualSpeed()));
   }
   
   /**
    * A negative total cost gives 0, and a total equal to the movement cost gives aS unchanged.
    * Otherwise the speed, moved one step toward zero when use_impulse is set, is scaled by
    * movement cost over total cost, moved 0.003 away from zero, given back 1 away from zero if
    * use_impulse is set and ignore_use_impulse is not, then truncated toward zero. The 0.003 lets
    * a quotient such as 9.999 reach 10.
    */
   public int calcCurrentSpeed(int aS) {
     double tMC = getTotalMovementCost();
     
     
     if(tMC < 0) return 0;
     if(tMC == getMovementCost()) return aS;
     
     System.out.println("calcCurrentSpeed: imp = " + getUseImpulse() + " speed = " + aS);
     
     double x;
     x = 0.0;
     if(aS<0) {
       x = (((double)aS) + (getUseImpulse()?1.0:0.0)) * getMovementCost();
     } else {
       x = (((double)aS) - (getUseImpulse()?1.0:0.0)) * getMovementCost();
     }
     double z;
     z = 0.0;
     // A total cost of 0 leaves the quotient at 0, so the result is 0, or 1 (-1 for a negative
     // speed) with use_impulse.
     if(tMC > 0) {
       z = (x / tMC);
       z += (aS<0)?-0.003:0.003;
     }
     if(getUseImpulse()) {
       z += (getIgnoreUseImpulse())?0.0:((aS<0)?-1.0:1.0);
     }

     // For example aS 20, cost 1, total 2 and no impulse gives 10.003, so 10; with use_impulse it
     // gives 19/2 + 0.003 + 1 = 10.503, so 10; and aS -6 with use_impulse gives -5/2 - 0.003 - 1 =
     // -3.503, so -3.
     return (int)z;
   }

   /**
    * Returns the system boxes that can fire at board: the kind is not excluded, the box passes the
    * charge-round and turn-away checks, and the target's bearing lies inside the box's firing arc.
    * The result is never null and is empty when no box status is stored. excludedSystems must be
    * non-null.
    */
   public SystemBoxStatus[] 
       findWeapons(int turn,
                   int impulse,
                   BoardLocation board,
                   int chargeround, 
                   int turnAway,
                   int[] excludedSystems)
   {
       ArrayList weapons = new ArrayList();
       SystemBoxStatus[] systemBoxStatuses
           = getSystemBoxStatus();
       Point p1
           = getGamePiece().getGameBoard().getCenterOfBoardLocation(board);
       Point p2
           = getGamePiece().getGameBoard().getCenterOfBoardLocation(getBoardLocation());
       // Bearing from this piece's hex center to the target's center, in radians, compared with
       // the facing angle in the arc test.
       double shotAngle = Math.atan2
           ((double) (p1.y - p2.y),
            (double) (p1.x - p2.x));
       double facingAngle
           = Math.toRadians(getAngleBasedOnFacing(getFacing()));
       if (systemBoxStatuses != null)
       {
           for (int i = 0; i < systemBoxStatuses.length; i++)
           {
               boolean excluded = false;
               for (int j = 0; j < excludedSystems.length; j++)
               {
                   if (excludedSystems[j] == systemBoxStatuses[i].getKind())
                   {
                       excluded = true;
                       // Setting j to the array length ends the inner loop after the first match.
                       j = excludedSystems.length;
                   }
               }
               if (excluded)
               {
                   continue;
               }
               // A box last used in chargeround is skipped, unless chargeround is negative, which
               // turns this check off.
               if ((systemBoxStatuses[i].getLastUsedTurn() != chargeround)
                   || (chargeround < 0))
               {
                   // The box passes if turnAway is negative, if it was never used, or if
                   // (turn - lastUsedTurn) * 32 - lastUsedImpulse + impulse reaches turnAway. For
                   // example, turn 3 impulse 10 with last use at turn 3 impulse 4 gives 6, which
                   // fails a turnAway of 8.
                   if ((turnAway < 0)
                       || (systemBoxStatuses[i].getLastUsedTurn() < 0)
                       || ((((turn - systemBoxStatuses[i].getLastUsedTurn())
                             * 32)
                            - systemBoxStatuses[i].getLastUsedImpulse()
                            + impulse >= turnAway)))
                   {
                       // The arc comes from getFiringArc, which returns 0 here for every box.
                       if(SSD.getFiringArcList(getFiringArc(systemBoxStatuses[i], true)).
                           isInArc(facingAngle, shotAngle))
                       {
                           weapons.add(systemBoxStatuses[i]);
                       }
                   }
               }
           }
       }
       SystemBoxStatus[] results = new SystemBoxStatus[weapons.size()];
       weapons.toArray(results);
       return results;
   }

   public int getFiringArc(SystemBoxStatus systemBoxStatus, boolean preferred) {
     // Returns 0 for every box here and ignores preferred.
     return 0;
   }
   
   public SystemBoxStatus[] getSystemBoxStatus() {
     return (SystemBoxStatus[]) getAttribute("system_box_status");
   }
   
   public void setSystemBoxStatus(SystemBoxStatus[] systemBoxStatus) {
     setAttribute("system_box_status", systemBoxStatus);
   }
   
   public void updateSystemBoxStatus() {
   
   }

   public void fireSystemBoxStatusChange()
   {
       firePieceChangeEvent("system_box_status");
   }
   
   public List getTrackingPieces() {
     // Tracking pieces are stored as one "|"-separated string of piece keys.
     return StringSplitter.splitString(getStringAttribute("tracking_pieces", ""), "|");
   }
   
   public void addTrackingPiece(String pieceKey) {
     // Keys are appended without a duplicate check, so adding the same key twice stores it twice.
     if(getStringAttribute("tracking_pieces", "").length() == 0) {
       setAttribute("tracking_pieces", pieceKey);
     } else {
       setAttribute("tracking_pieces", getStringAttribute("tracking_pieces", "") + "|" + pieceKey);
     }
   }
   
   /**
    * List.remove(Object) drops only the first match, so a key stored twice leaves one copy behind.
    */
   public void removeTrackingPieces(String pieceKey) {
     List tp = StringSplitter.splitString(getStringAttribute("tracking_pieces", ""), "|");
     if(tp.contains(pieceKey)) {
       tp.remove(pieceKey);
     }
     setAttribute("tracking_pieces", StringSplitter.join(tp, "|"));
   }
   
   /**
    * These getters return the stored Vectors directly, without copying them. other_expendables is
    * never seeded, so it may be null.
    */
   public Vector getDroneRacks() {
     return (Vector)getAttribute("drone_racks");
   }
   
   public void setDroneRacks(Vector droneRacks) {
     setAttribute("drone_racks", droneRacks);
   }

   public void fireDroneRacksChange()
   {
       firePieceChangeEvent("drone_racks");
   }

    public Vector getPlasmaLaunchers()
    {
        return (Vector) getAttribute("plasma_launchers");
    }

   public void setPlasmaLaunchers(Vector plasmaLaunchers) {
     setAttribute("plasma_launchers", plasmaLaunchers);
   }

   public void firePlasmaLaunchersChange()
   {
       firePieceChangeEvent("plasma_launchers");
   }

   public Vector getPlasmaRacks() {
     return (Vector)getAttribute("plasma_racks");
   }

   public void setPlasmaRacks(Vector plasmaRacks) {
     setAttribute("plasma_racks", plasmaRacks);
   }

   public void firePlasmaRacksChange()
   {
       firePieceChangeEvent("plasma_racks");
   }

    public Vector getOtherExpendables()
    {
        return (Vector) getAttribute("other_expendables");
    }

   public void setOtherExpendables(Vector otherExpendables)
   {
       setAttribute("other_expendables", otherExpendables);
   }

   public void fireOtherExpendablesChange()
   {
       firePieceChangeEvent("other_expendables");
   }

   /**
    * Both capability checks are false for this type.
    */
   public boolean isNimble() {
     return false;
   }
   
   public boolean isXShip() {
     return false;
   }

   public void setSquadronName(String squadronName)
   {
       setAttribute("squadron_name", squadronName);
   }

   public String getSquadronName()
   {
       return getStringAttribute("squadron_name", "");
   }
   
   /**
    * Extends the facing snapshot with both move counters, which restoreBoardLocationInfo writes
    * back with undoAttribute.
    */
   public static class SFBSavePositionInfo 
       extends FacingGamePieceAttributes.FacingSavePositionInfo 
   {
       int numOfMoves;
       private int numOfImpulseMoves;
       static final long serialVersionUID = -6943405968461730039L;
       
       public SFBSavePositionInfo(BoardLocation bl, int facing,
                                  int numOfMoves, int numOfImpulseMoves)
       {
           super(bl,facing);
           this.numOfMoves = numOfMoves;
           this.numOfImpulseMoves = numOfImpulseMoves;
       }

       public int getNumOfMoves()
       {
           return numOfMoves;
       }
       
       public int getNumOfImpulseMoves()
       {
           return numOfImpulseMoves;
       }
   }

    /**
     * Both marking methods do nothing here.
     */
    public void markPhaserCapacitorUse(double type) {
    }

    public void markBttyUse(double type) {
    }

}
