/*
 * Adds movement, speed, system-box and expendable-launch behaviour to a game piece on a hex board.
 * Nearly all of the state lives in the FCMovingGamePieceAttributes object that createAttributes
 * puts in attribs, and most methods here just cast attribs and delegate to it. isLegalMove adds
 * owner confirmation dialogs after the base check. launchExpendable and launchExpendables build
 * seeking-weapon counters through createRelatedCounter, fill in their label, facing, target, speed
 * and launch impulse, and hand them to the game controller. launchFrom updates the matching rack
 * or launcher, and an inner popup menu offers Accelerate and Cancel Move through addMoves and
 * cancelMove.
 */
package gub.plugins.game.fc.gp;

import gub.GameController;
import gub.gp.GamePieceAttributes;
import gub.gp.GamePiecePopupMenu;
import gub.gp.GamePiecePromptDlg;
import gub.plugins.game.fc.FCGameBoard;
import gub.plugins.game.fc.FCPlugin;
import gub.plugins.game.fc.SSD;
import gub.plugins.game.fc.SystemBoxStatus;
import gub.plugins.game.fc.expendable.Drone;
import gub.plugins.game.fc.expendable.ExpendableBox;
import gub.plugins.game.fc.expendable.ExpendableType;
import gub.plugins.game.fc.expendable.ExpendableTypeDef;
import gub.plugins.game.fc.expendable.Plasma;
import gub.plugins.game.fc.ui.MultiTargetSelection;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.util.Vector;

import javax.swing.JMenuItem;
import javax.swing.JOptionPane;

import pd.pfranz.map.BoardLocation;
import pd.pfranz.util.HexMapUtil;

/**
 * Base class for all game pieces that move.
 *
 */

public class FCMovingGamePiece extends FCBaseGamePiece
{

    /**
     * Unit-type names; launchExpendable passes DRONE or PLASMA, with a leading space, to
     * createRelatedCounter and also stores it as the counter's unit type.
     */
    public static final String DRONE="Drone";
    public static final String MISSILE="Missile";
    public static final String PLASMA="Plasma";
    public static final String PLASMA_RACK="Plasma Rack";
    public static final String FC_LAUNCH = "FC_LAUNCH_";
    public static final String FC_LAUNCH_MULTI = "FC_LAUNCH_MULTI";

    /**
     *  Constructs the game piece from the given type and description.
     */
    public FCMovingGamePiece(String pieceType, String pieceDesc) 
    {
        super(pieceType, pieceDesc);
    }

    /**
     *  This method is called to construct the game piece object from a set of attributes.
     */
    public FCMovingGamePiece(GamePieceAttributes attributes)
    {
        super(attributes);
    }

    public FCMovingGamePiece()
    {
    }

    /**
     * Returns 0 at this level, as getTotalEnergyLeft does; subclasses that track energy can
     * override both.
     */
    public double getEnergyLeft()
    {
        return 0;
    }

    public double getTotalEnergyLeft()
    {
        return 0;
    }

    public int getTotalBoxes()
    {
        // Every delegating accessor casts attribs to FCMovingGamePieceAttributes, so a piece whose
        // attributes are of another type throws ClassCastException on the first such call.
        return ((FCMovingGamePieceAttributes) attribs).getTotalBoxes();
    }

    public void setTotalBoxes(int boxesLeft)
    {
        ((FCMovingGamePieceAttributes) attribs).setTotalBoxes(boxesLeft);
    }

    public int getDefaultDroneSpeed()
    {
        return ((FCMovingGamePieceAttributes) attribs).getDefaultDroneSpeed();
    }

    public void setDefaultDroneSpeed(int speed)
    {
        ((FCMovingGamePieceAttributes) attribs).setDefaultDroneSpeed(speed);
    }

    public int getBoxesLeft()
    {
        return ((FCMovingGamePieceAttributes) attribs).getBoxesLeft();
    }

    public void setBoxesLeft(int boxesLeft)
    {
        ((FCMovingGamePieceAttributes) attribs).setBoxesLeft(boxesLeft);
    }

    public boolean isEvasiveManuevers()
    {
        return ((FCMovingGamePieceAttributes) attribs).isEvasiveManuevers();
    }

    public void setEvasiveManuevers(boolean evasiveManuevers)
    {
        ((FCMovingGamePieceAttributes) attribs).setEvasiveManuevers(evasiveManuevers);
    }

    public int getBaseSpeed()
    {
        return ((FCMovingGamePieceAttributes) attribs).getBaseSpeed();
    }

    public void setBaseSpeed(int baseSpeed)
    {
        ((FCMovingGamePieceAttributes) attribs).setBaseSpeed(baseSpeed);
    }

    /**
     * The getter returns a String while setCurrentSpeed takes an int or a String; how the two
     * forms are stored is decided by the attributes class.
     */
    public String getCurrentSpeed()
    {
        return ((FCMovingGamePieceAttributes) attribs).getCurrentSpeed();
    }

    public void setCurrentSpeed(int currentSpeed)
    {
        ((FCMovingGamePieceAttributes) attribs).setCurrentSpeed(currentSpeed);
    }

    public void setCurrentSpeed(String currentSpeed)
    {
        ((FCMovingGamePieceAttributes) attribs).setCurrentSpeed(currentSpeed);
    }

    public void setPreviousSpeed(int speed)
    {
        ((FCMovingGamePieceAttributes) attribs).setPreviousSpeed(speed);
    }

    public int getPreviousSpeed()
    {
        return ((FCMovingGamePieceAttributes) attribs).getPreviousSpeed();
    }

    public void setInitialTractorSpeed(int tractorSpeed)
    {
        ((FCMovingGamePieceAttributes) attribs).setInitialTractorSpeed(tractorSpeed);
    }

    public int getInitialTractorSpeed()
    {
        return ((FCMovingGamePieceAttributes) attribs).getInitialTractorSpeed();
    }

    public void setNumOfMoves(int numOfMoves)
    {
        ((FCMovingGamePieceAttributes) attribs).setNumOfMoves(numOfMoves);
    }

    public int getNumOfMoves()
    {
        return ((FCMovingGamePieceAttributes) attribs).getNumOfMoves();
    }

    public void incrementMoves()
    {
        ((FCMovingGamePieceAttributes) attribs).incrementMoves();
    }
    
    public void decrementMoves()
    {
        ((FCMovingGamePieceAttributes) attribs).decrementMoves();
    }
    
    public boolean isSideSlipModeSatisfied()
    {
        return ((FCMovingGamePieceAttributes) attribs).isSideSlipModeSatisfied();
    }
    
    public void incrementSideSlips()
    {
        ((FCMovingGamePieceAttributes) attribs).incrementSideSlips();
    }
    
    public void resetSideSlips()
    {
        ((FCMovingGamePieceAttributes) attribs).resetSideSlips();
    }
    
    public void setNumOfSideSlips(int numOfSideSlips)
    {
        ((FCMovingGamePieceAttributes) attribs).setNumOfSideSlips(numOfSideSlips);
    }

    public int getNumOfSideSlips()
    {
        return ((FCMovingGamePieceAttributes) attribs).getNumOfSideSlips();
    }

    public void setUseImpulse(boolean useImpulse)
    {
        ((FCMovingGamePieceAttributes) attribs).setUseImpulse(useImpulse);
    }
    
    public boolean getUseImpulse()
    {
        return ((FCMovingGamePieceAttributes) attribs).getUseImpulse();
    }
    
    public boolean movesImpulse(int currentImpulse)
    {
        return ((FCMovingGamePieceAttributes) attribs).movesImpulse(currentImpulse);
    }
    
    public String getImpulseSpeed(int currentImpulse)
    {
        return ((FCMovingGamePieceAttributes) attribs).getImpulseSpeed(currentImpulse);
    }
    
    public boolean wasMoveCancelled(int currentImpulse)
    {
         return ((FCMovingGamePieceAttributes) attribs).wasMoveCancelled(currentImpulse);
    }
    
    public void cancelMove(int currentImpulse)
    {
        ((FCMovingGamePieceAttributes) attribs).cancelMove(currentImpulse);

        // The attributes are updated whether or not a plugin is attached; the "Move Cancelled"
        // announcement goes to the "Speed Announcements" channel only when one is.
        if (getGamePlugin() != null)
            getGamePlugin().sendMessage("Move Cancelled for " + getLabel(), "Speed Announcements");
    }
    
    public void allocateMoves(int numOfImpulses)
    {
        ((FCMovingGamePieceAttributes) attribs).allocateMoves(numOfImpulses);
    }
    
    /**
     * The Accelerate menu action calls this with the current impulse and one move, and it catches
     * any IllegalArgumentException raised here.
     */
    public void addMoves(int firstImpulseAddedTo, int movesToAdd)
    {
        ((FCMovingGamePieceAttributes) attribs).addMoves(firstImpulseAddedTo, movesToAdd);
    }

    public String getSpeed(int currentImpulse)
    {
        return ((FCMovingGamePieceAttributes) attribs).getSpeed(currentImpulse);
    }

    public void setSpeedPlot(String speedPlot[])
    {
       ((FCMovingGamePieceAttributes) attribs).setSpeedPlot(speedPlot);
    }

    public String[] getSpeedPlot()
    {
       return ((FCMovingGamePieceAttributes) attribs).getSpeedPlot();
    }

    public boolean getMovedThisTurn()
    {
       return ((FCMovingGamePieceAttributes) attribs).getMovedThisTurn();
    }

    public void setMovedThisTurn(boolean wlmt)
    {
       ((FCMovingGamePieceAttributes) attribs).setMovedThisTurn(wlmt);
    }

    public String getMovementStatus()
    {
        return ((FCMovingGamePieceAttributes) attribs).getMovementStatus();
    }

    public void setMovementStatus(String movementStatus)
    {
        ((FCMovingGamePieceAttributes) attribs).setMovementStatus(movementStatus);
    }

    /**
     * Tractor links are kept as group names; the method returns true on the first group whose name
     * starts with "TractorLink_", and false when the list is empty or none match. Each group entry
     * is cast to String.
     */
    public boolean isTractorAttached()
    {
        Vector groups = getGroups();
        for (int i=0; i<groups.size(); i++) {
            if (((String) groups.elementAt(i)).startsWith("TractorLink_"))
                return true;
	}
  
        return false;
    }

    public double getMovementCost()
    {
        return ((FCMovingGamePieceAttributes) attribs).getMovementCost();
    }

    public void setMovementCost(double movementCost)
    {
        ((FCMovingGamePieceAttributes) attribs).setMovementCost(movementCost);
    }

    public SystemBoxStatus[] getSystemBoxStatus()
    {
        return ((FCMovingGamePieceAttributes) attribs).getSystemBoxStatus();
    }


    public void setSystemBoxStatus(SystemBoxStatus[] SystemBoxStatus)  
    {
        ((FCMovingGamePieceAttributes) attribs).setSystemBoxStatus(SystemBoxStatus);
    }


    public void updateSystemBoxStatus()
    {
        ((FCMovingGamePieceAttributes) attribs).updateSystemBoxStatus();
    }

    public SystemBoxStatus findSystemBoxStatus(int kind, int subKind)
    {
       return ((FCMovingGamePieceAttributes) attribs).findSystemBoxStatus(kind, subKind);
    }

    public void useSystemBox(SystemBoxStatus sysStatus, String designator) 
    {
      ((FCMovingGamePieceAttributes) attribs).useSystemBox(sysStatus, designator);
    }

    public double costOfChangeSystemBoxState(SystemBoxStatus sysStatus, String designator,
      int newState)
    {
       return ((FCMovingGamePieceAttributes) attribs).costOfChangeSystemBoxState(sysStatus, designator, newState);
    }

  public void fireSystemBoxStatusChange()
  {
    ((FCMovingGamePieceAttributes) attribs).fireSystemBoxStatusChange();
  }

  public Vector getDroneRacks()
  {
     return((FCMovingGamePieceAttributes) attribs).getDroneRacks();
  }

  public void setDroneRacks(Vector draTmp)    
  {
     ((FCMovingGamePieceAttributes) attribs).setDroneRacks(draTmp);
  }

  public ExpendableBox getDroneRack(String designator)
  {
     return ((FCMovingGamePieceAttributes) attribs).getDroneRack(designator);
  }

  public void fireDroneRacksChange()
  {
    ((FCMovingGamePieceAttributes) attribs).fireDroneRacksChange();
  }

  public  Vector getPlasmaRacks()
  {
     return((FCMovingGamePieceAttributes) attribs).getPlasmaRacks();
  }

  public void setPlasmaRacks(Vector prack)    
  {
     ((FCMovingGamePieceAttributes) attribs).setPlasmaRacks(prack);
  }

  public ExpendableBox getPlasmaRack(String designator)
  {
     return((FCMovingGamePieceAttributes) attribs).getPlasmaRack(designator);
  }

  public Vector getPlasmaLaunchers()
  {
     return((FCMovingGamePieceAttributes) attribs).getPlasmaLaunchers();
  }    

  public void setPlasmaLaunchers(Vector launcherTmp)    
  {
     ((FCMovingGamePieceAttributes) attribs).setPlasmaLaunchers(launcherTmp);
  }    

  /**
   * Returns null at this level, as getExpendableType does; launchExpendables skips every selection
   * for which getExpendableType gives null, so launching through that path depends on a subclass
   * override.
   */
  public Vector getExpendableTypeDef(int box_kind, String designator)
  {
     return null;
  }

  public String getExpendableType(int box_kind, String designator)
  {
     return null;
  }

  public boolean isNimble()
  {
      return ((FCMovingGamePieceAttributes) attribs).isNimble();
  }


  public  boolean isLegalMove(BoardLocation source, BoardLocation target)
  {  

    // The base check runs first and can reject the move before any dialog is shown or the parent
    // component is locked.
    if (!super.isLegalMove(source, target)) return false;

    String s;
    try {
       // The parent component stays locked while the dialogs are shown; the finally block unlocks
       // it on every return path, including each rejection.
       lockParentComp();

       //
       // Ask before moving a piece that has already moved this turn.
       //
       if (getMovedThisTurn()) {
	  s= "This piece has already moved." +
      	 " Do you want to move again?";   

	  // showConfirmDialog with only a message offers Yes, No and Cancel; any answer other than
	  // Yes, including closing the dialog, rejects the move. Up to three such questions can be
	  // asked in turn, and any one of them can veto.
	  if (JOptionPane.showConfirmDialog(this.notifyParentComponent(),   s)
                 != JOptionPane.YES_OPTION) {
	      return false;
	  }
       }
       //
       // Ask before moving a piece that does not move this impulse.
       //

       if (movesImpulse(((FCPlugin)getGamePlugin()).getCurrentImpulse()) == false)
       {
          s= "This piece does not move this implulse." +
      	     " Do you want to move anyway?";   
          if (JOptionPane.showConfirmDialog(this.notifyParentComponent(),   s)
                  != JOptionPane.YES_OPTION) {
	     return false;
	  }
       }

       //
       // Ask before moving a piece further than an adjacent hex.
       // 
       if(HexMapUtil.range(source, target) > 1) {
	  // A range of 0 or 1 passes without a question; only a target beyond an adjacent hex triggers
	  // the prompt.
	  s= "This piece moved more than 1 hex." +
      	     " Do you want to move anyway?";   
          if (JOptionPane.showConfirmDialog(this.notifyParentComponent(),   s)
                  != JOptionPane.YES_OPTION) {
	     return false;
	  }
       }
       return true;
     } finally {
       unlockParentComp();
     }
  }


/**
 *  Launches a drone or plasma counter for the given selection.
 */
    public void launchExpendable(MultiTargetSelection missInfo)
    {
	// A null selection or a piece with no controller launches nothing.
	if(missInfo == null) return;
	if(getGameController() == null) return;

	String gpType ="";
        FCSeekingWeaponGamePiece drone = null;
        ExpendableTypeDef launchType = null;
        boolean isDrone=false;
        String lineStr;
	
	// The box kind selects the counter type. A drone box gives DRONE with the shared Drone.drone
	// definition. A plasma launcher or plasma rack gives PLASMA with the definition matching the
	// selection's size.
	if (SSD.isDroneBox(missInfo.getBox().getKind())) {
	    gpType = DRONE;
	    launchType = Drone.drone;
	    isDrone=true;
	}
	else if (SSD.isPlasmaBox(missInfo.getBox().getKind()) ||
                 SSD.isPlasmaRackBox(missInfo.getBox().getKind())
                ){
            gpType = PLASMA;
	    launchType = Plasma.getPlasma(missInfo.getSize()); 
        }
 
        // The counter is created with the type name prefixed by a space and then cast to
        // FCSeekingWeaponGamePiece.
        drone =  (FCSeekingWeaponGamePiece)createRelatedCounter(" "+gpType);

        // Builds the label from launcher, box, impulse and target. For example, a drone box
        // designated A on a piece labelled Alpha, fired at a piece labelled Beta, gives
        // Alpha-DA.<impulse>-Beta. A plasma box F whose type does 20 damage gives
        // Alpha-PF(20).<impulse>-Beta.
        lineStr= getLabel();
        String impulseStr = ((FCPlugin)getGamePlugin()).getCurrentTurnImpulse().toImpulseString();
	if(SSD.isDroneBox(missInfo.getBox().getKind()))  {
            lineStr= lineStr+"-D"+missInfo.getBox().getDesignation()+"."+impulseStr;
        } else if(SSD.isPlasmaBox(missInfo.getBox().getKind()) ||
             SSD.isPlasmaRackBox(missInfo.getBox().getKind())) {
            lineStr= lineStr+"-P"+missInfo.getBox().getDesignation();
	    if(launchType != null) lineStr += "("+launchType.getDoesDamage()+")";
            lineStr+=  "."+impulseStr;
        }
        // When the target is a piece its label is used; otherwise the target's own toString text,
        // such as a map position, ends the label.
        if (missInfo.getTarget()!=null && missInfo.getTarget().getGamePiece()!=null) {
           //
           // if here,
           // we know we are shooting at a gampiece.
           //
           lineStr= lineStr+"-"+missInfo.getTarget().getGamePiece().getLabel();
        }else if (missInfo.getTarget()!=null) {
           lineStr=lineStr+"-"+ missInfo.getTarget().toString();  
	}
        drone.setLabel(lineStr);
        drone.setFacing(missInfo.getNumFacing());

	if(missInfo.getTarget()!=null) drone.setTarget(missInfo.getTarget().toString());
        drone.setLaunchUnitId(getID());

        drone.setLaunchedFrom(missInfo.getBox().getDesignation());
	   
        drone.setUnitType(gpType);
        drone.setBoardLocation(getBoardLocation().x, getBoardLocation().y);

	// The typedef speed is set first, then a drone's speed is overwritten with this piece's
	// default drone speed, so only plasma keeps the speed from its type definition.
	if (launchType != null)  drone.setBaseSpeed(launchType.getSpeed());
        if(isDrone)  { 
	    drone.setBaseSpeed(this.getDefaultDroneSpeed());
        }
        // The launch impulse is stored in the board's user format, while the label uses the
        // impulse string format from the plugin.
        drone.setImpulseLaunched(((FCGameBoard)this.getGameBoard()).
				 getCurrentTurnImpulse().toUserString());
        // The type-definition line and warhead strength are set only when a definition was found
        // for the box kind.
        if (launchType != null) {
          drone.setTypeDefLine(launchType.createLine());
          drone.setWarheadStrength(launchType.getDoesDamage());
        }
        // The counter starts on the launcher's hex; moving it to the front and repainting makes it
        // draw above the launching piece.
        getGameController().addPieceToBoard(drone);
	drone.moveToFront();
        drone.repaint();
   
    }

  /**
   * Creates a seeking weapon counter for each selection whose box has an
   * expendable type, places it on the board and selects it.
   */               
  public void launchExpendables(ShipTargetSelection [] missInfo, String gpType, int box_kind)
  {
    // Null selections or a missing controller end the call before any counter is made.
    if(missInfo == null) return;
    if(getGameController() == null) return;

    for(int k = 0; k < missInfo.length; k++)  {
       boolean launchable = true;
       ExpendableType expType=null;
       String expName = null;
       // A selection is skipped when no expendable type name exists for the given box kind and its
       // designator.
       if((expName = getExpendableType(box_kind, missInfo[k].getDesignator()))==null) {
	   launchable = false;
       }  else {
	   expType = ExpendableType.getType(expName);
       }
       if(!launchable)  {
	   continue;
       }

       FCSeekingWeaponGamePiece drone =  (FCSeekingWeaponGamePiece)createRelatedCounter(" "+gpType);
       ExpendableTypeDef launchType;

       // Here the type definition comes from each selection, not from the box kind.
       launchType = missInfo[k].getExpendableTypeDef();

       // The counter takes the selection's name as its label, unlike launchExpendable, which
       // builds one.
       drone.setLabel(missInfo[k].getName()); 
       drone.setFacing(missInfo[k].getNumFacing());
       if(missInfo[k].getTarget()!=null) drone.setTarget(missInfo[k].getTarget().toString());
       drone.setLaunchUnitId(getID());
       // The pseudo flag is read from the typedef as given, before trimPseudo replaces launchType;
       // the trimmed definition then supplies the type string and the base speed.
       drone.setPseudo(FCSeekingWeaponGamePiece.isPseudo(launchType));
       drone.setLaunchedFrom(missInfo[k].getDesignator());
       drone.setUnitType(gpType);
       launchType = FCSeekingWeaponGamePiece.trimPseudo(launchType);
       drone.setType(launchType.toString());
       drone.setBoardLocation(getBoardLocation().x, getBoardLocation().y);
       drone.setBaseSpeed(launchType.getSpeed());

       drone.setImpulseLaunched(((FCGameBoard)this.getGameBoard()).
				getCurrentTurnImpulse().toUserString());

       getGameController().addPieceToBoard(drone);
       drone.moveToFront();
       drone.repaint();
       // Each new counter is added to the board's selection as it is placed, so a multi-launch
       // leaves all of its counters selected.
       getGameBoard().addSelectedGamePiece(drone);
   }
  }

  /**
   * Launches from a particular location designated by designator 
   * (box designation)
   */
  public void launchFrom(String designator, ExpendableTypeDef type)
  {
    // Searches drone racks, then plasma launchers, then plasma racks, and launches from the first
    // box whose designator matches. A drone rack wins over a plasma box with the same designator.
    // A designator matching nothing changes nothing.
    Vector drones = getDroneRacks();
    ExpendableBox box = null;
    if(drones != null)  {
      for(int k = 0; k < drones.size(); k++)  {
          box = (ExpendableBox)drones.elementAt(k);
          if((designator.equals(box.getDesignator())))  {
              box.launch(type);
              markFired(box, type);
              // Only the drone-rack branch fires a change notification; the plasma branches only
              // launch and call markFired.
              fireDroneRacksChange();
              return;
          }
      }
    }

    Vector plasmaLaunchers = getPlasmaLaunchers();

    if(plasmaLaunchers != null)  {
      for(int k = 0; k < plasmaLaunchers.size(); k++)  {
          box = (ExpendableBox)plasmaLaunchers.elementAt(k);
          if((designator.equals(box.getDesignator())))  {
              box.launch(type);
              markFired(box, type);
              return;
          }
      }
    }

    Vector plasmaRacks= getPlasmaRacks();

    if(plasmaRacks != null)  {
      for(int k = 0; k < plasmaRacks.size(); k++)  {
          box = (ExpendableBox)plasmaRacks.elementAt(k);
          if((designator.equals(box.getDesignator())))  {
              box.launch(type);
              markFired(box, type);
              return;
          }
      }
    }
  }

/**
 * Hook called after every successful launch in launchFrom, with the box and the type fired; it
 * does nothing at this level.
 */
protected void markFired(ExpendableBox box,ExpendableTypeDef type)
    {}



  /**
   * Delegates weapon selection for the given system, target, ranges and firing angles to the
   * attributes.
   */
  public SystemBoxStatus[] findWeapons(int system, int target_kind, BoardLocation target_location,
     int range, int availableRange, int[] firingAngles)
  {
    return ((FCMovingGamePieceAttributes) attribs).findWeapons(
       system, target_kind, target_location, range, availableRange, firingAngles);
  }

  protected GamePiecePopupMenu createPopupMenu()
  {
    // The menu is built over the same attributes object that this piece's accessors use.
    return new FCMovingGamePieceMenu(attribs);
  }

  /**
   * Action commands that link the two added menu items to their branches in actionPerformed.
   */
  static final String CANCEL_MOVE = "CANCEL_MOVE";
  static final String ACCEL_MOVE = "ACCEL_MOVE";

  //---------------------------------------------------------------------------
  /**
   *  Class to define the popup menu
   */
  public class FCMovingGamePieceMenu extends FCBaseGamePieceMenu
  {
    /**
     * The base menu's items come first and the two movement items are appended after them; the
     * menu itself listens to both.
     */
    public FCMovingGamePieceMenu(GamePieceAttributes gpAttributes)
    {
       super(gpAttributes);
       JMenuItem menuItem;

       menuItem = new JMenuItem("Accelerate...");
       menuItem.setActionCommand(ACCEL_MOVE);
       menuItem.addActionListener(this);
       add(menuItem);

       menuItem = new JMenuItem("Cancel Move...");
       menuItem.setActionCommand(CANCEL_MOVE);
       menuItem.addActionListener(this);
       add(menuItem);
    }


    public void actionPerformed(ActionEvent e)
    {
      if (e.getActionCommand().equals(ACCEL_MOVE))
      {
        int addedMoves;
        
        String moves[] = {"1", "2", "3", "4"};

        // Acceleration is refused with an error dialog unless the piece is local to this player.
        if (!getGamePiece().isLocal())
        {
          JOptionPane.showMessageDialog(getGamePiece().notifyParentComponent(), 
            "Only the owner is allowed to accelerate the unit.",
            "Security Error", JOptionPane.ERROR_MESSAGE);
        }
        
        else if (JOptionPane.showConfirmDialog(
            getGamePiece().notifyParentComponent(), 
             "Are you sure you want to accelerate?",
             "Confirmation",
             JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE  ) == JOptionPane.YES_OPTION)
        {       
          // The dialog offers OK and Cancel; JOptionPane.OK_OPTION equals YES_OPTION, so OK passes
          // the comparison. Exactly one move is added at the current impulse. If addMoves throws
          // IllegalArgumentException, updateSpeeds is skipped and the message is shown instead.
          addedMoves = 1;

          FCPlugin fcplugin = (FCPlugin)getGamePiece().getGamePlugin();
 
          try
          {
            ((FCMovingGamePiece) getGamePiece()).addMoves(fcplugin.getCurrentImpulse(), addedMoves);

            ((FCGameBoard) getGamePiece().getGameBoard()).updateSpeeds();

          }
          catch(IllegalArgumentException illegalarg)
          {
            JOptionPane.showMessageDialog(getGamePiece().notifyParentComponent(), 
              "Problem with adding moves :" + illegalarg.getMessage(),
              "Error", JOptionPane.ERROR_MESSAGE);
           }
        }
      }
      else if (e.getActionCommand().equals(CANCEL_MOVE))
      {
        // Cancelling is also limited to the local owner; other players get an error dialog.
        if (!getGamePiece().isLocal())
        {
          JOptionPane.showMessageDialog(getGamePiece().notifyParentComponent(), 
            "Only the owner is allowed to cancel the move of the unit.",
            "Security Error", JOptionPane.ERROR_MESSAGE);
        }
        else if (JOptionPane.showConfirmDialog(
            getGamePiece().notifyParentComponent(), 
             "Are you sure you want to cancel the move?",   
             "Confirmation",
             JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE ) == JOptionPane.YES_OPTION)
        {       

          // Cancels the move for the current impulse, which also sends the announcement in
          // cancelMove; unlike the accelerate branch, no updateSpeeds call follows.
          FCPlugin fcplugin = (FCPlugin)getGamePiece().getGamePlugin();
 
          try
          {
            ((FCMovingGamePiece) getGamePiece()).cancelMove(fcplugin.getCurrentImpulse());
          }
          catch(IllegalArgumentException illegalarg)
          {
            JOptionPane.showMessageDialog(getGamePiece().notifyParentComponent(), "Problem with cancelling move :" + illegalarg.getMessage(),
                                         "Error", JOptionPane.ERROR_MESSAGE);
          }
        }
      }
      else
      {
        // Any other command, including those of the base menu's items, goes to the base menu's
        // handler.
        super.actionPerformed(e);
      }
    }
  }




    //---------------------------------------------------------------------------
    /**
     * Create a game piece attribute object.
     */
    protected GamePieceAttributes createAttributes()
    {
      // Creates the attributes type that every cast in this class depends on.
      return new FCMovingGamePieceAttributes(this);
    }

    protected GamePiecePromptDlg getPromptDlg(Frame frame, GameController ctl)
    {
	// The prompt dialog is titled "Moving Unit" and receives this piece and the controller.
	return new FCMovingPromptDlg(frame, "Moving Unit", ctl, this);
    }


}
