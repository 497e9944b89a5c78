/*
 * Decides, impulse by impulse, whether a computer-controlled ship should fire each weapon, which
 * shield it wants toward its target, and which move to make. Per-weapon state sits in parallel
 * arrays indexed by weapon number: setOrigionalNumberOfWeapons sizes them, and the caller then
 * fills them through the setters before asking.
 * Range history is kept by calling setCurrentImpRange and then setNumberOfImpulsesAtSameRange. The
 * firing tests read that history. The shield and arc methods combine the angle from current to
 * target, taken from HexMapUtil, with the ship's lettered facing. moveChoice then compares the
 * shield now facing the target with desiredShieldFacing.
 */
package gub.plugins.game.sfb_cadet.ai;

import pd.pfranz.map.BoardLocation;
import pd.pfranz.util.HexMapUtil;

public class RobotPlayer {
	
	//Constants...
	private final int DRONE_RANGE = 30;
	//Basic shield facing variables...
    private int[] shieldStrength = new int[6];
    /**
     * The per-weapon arrays below share one index, so the same weapon number must address the same
     * weapon in every array.
     */
    private int[] lastImpFired;
    private int[] lastTurnFired;
    private boolean[] isArmed;
    private boolean[] inArc;
    private boolean[] inRange;
    private boolean[] overloaded;
    private String[] weaponType;
    private String currentArc;
    private String currentFacing;
    //Cloak information
    private boolean canCloak;
    private boolean shouldCloak;
    //Movement...
    private boolean turnModeFulfiled;
    private boolean sideSlipFulfilled;
    private boolean canHET;
    private boolean usedHETBonus;
    private int origionalNumberOfWeapons;
//Advanced targeting algorithm...
    private int numberOfImpulses = 32;
    private int previousImpRange;
    /**
     * Starts at 46 so that the constructor's call to setCurrentImpRange(45) leaves
     * previousImpRange at 46 and currentImpRange at 45.
     */
    private int currentImpRange = 46;
    private int numberOfImpulsesAtSameRange;
    private int turnmode;
    private int turn;
    private int impulse;
    //Hex locations...
    private BoardLocation current;
    private BoardLocation target;

/**
 * Starts with both movement allowances met, so moveChoice may turn or slip on its first call.
 */
public RobotPlayer(){
    setCurrentImpRange(45);
    setImpulse(32);
    setTurn(0);
    setTurnModeFulfiled(true);
    setSideSlipFulfilled(true);
}
//Berserk firing plots
public boolean shouldFirePhasers(int weapon){
    if(isPrimaryPhaserRange(getWeaponType(weapon))
            && isArmed(weapon)
            && isInArc(weapon)
            && getLastTurnFired(weapon) <= getTurn()
            && (getTurn() - getLastTurnFired(weapon)) * getNumberOfImpulses()
            + getImpulse() - getLastImpFired(weapon) >= getNumberOfImpulses() / 4
    ) {
        return true;
    }
    else
    if(isSecondaryPhaserRange(getWeaponType(weapon))
            && isArmed(weapon)
            && isInArc(weapon)
            && ( getNumberOfImpulsesAtSameRange() >= 3 || getCurrentImpRange() > getPreviousImpRange() )
            && getLastTurnFired(weapon) <= getTurn()
            && (getTurn() - getLastTurnFired(weapon)) * getNumberOfImpulses()
            + getImpulse() - getLastImpFired(weapon) >= getNumberOfImpulses() / 4
    ) {
        return true;
    }
    return false;
}

/**
 * Splits on overload. An overloaded torpedo needs a range of 8 or less. A normal one needs a range
 * no greater than getTorpedoRange for its type. Both need the range to have held for two impulses
 * or to be growing.
 */
public boolean shouldFireTorpedo(int weapon){
	//If the torpedo is overloaded, launch only at close range
    if(isOverloaded(weapon)
            && getCurrentImpRange() <= 8
            && isArmed(weapon)
            && isInArc(weapon)
            && ( getNumberOfImpulsesAtSameRange() >= 2 || getCurrentImpRange() > getPreviousImpRange() )//Two impulses at the same range
            && getLastTurnFired(weapon) <= getTurn()
            && (getTurn() - getLastTurnFired(weapon)) * getNumberOfImpulses()
            + getImpulse() - getLastImpFired(weapon) >= getNumberOfImpulses() / 4
            
    ) {
        return true;
    }
    else
	//If the torpedo is not overloaded, stay within torpedo range to launch
    if(getTorpedoRange(getWeaponType(weapon)) >= getCurrentImpRange()
            && !isOverloaded(weapon)
            && isArmed(weapon)
            && isInArc(weapon)
            && ( getNumberOfImpulsesAtSameRange() >= 2 || getCurrentImpRange() > getPreviousImpRange() )//Two impulses at the same range
            && getLastTurnFired(weapon) <= getTurn()
            && (getTurn() - getLastTurnFired(weapon)) * getNumberOfImpulses()
            + getImpulse() - getLastImpFired(weapon) >= getNumberOfImpulses() / 4
              )  {
        return true;
    }
    return false;
}

/**
 * Only plasma uses no impulse-spacing gate; it needs range, arc, armed state and the last-turn
 * test.
 */
public boolean shouldLaunchPlasma(int weapon){
        if(isInPlasmaRange(getWeaponType(weapon))
                && isInArc(weapon)
                && isArmed(weapon)
                && getLastTurnFired(weapon) <= getTurn()
        ) {
            return true;
        }
        return false;
}

public boolean shouldLaunchDrone(int weapon){
    // Needs no arc check. The weapon is picked out by its exact type string "Drone".
    if(getCurrentImpRange() <= DRONE_RANGE      
            && isArmed(weapon)
            && getWeaponType(weapon).compareTo("Drone") == 0
            && getLastTurnFired(weapon) <= getTurn()
            && (getTurn() - getLastTurnFired(weapon)) * getNumberOfImpulses()
            + getImpulse() - getLastImpFired(weapon) >= getNumberOfImpulses() / 4
    ) {
       return true;
    }
    return false;
}
//Defensive firing plots
public int desiredShieldFacing(){	
    if( getShieldStrength(5) >= getShieldStrength(0) * 0.667
            && getShieldStrength(5) >= getShieldStrength(1) * 0.667
            && getShieldStrength(5) >= getShieldStrength(2) * 0.333
            && getShieldStrength(5) >= getShieldStrength(3) * 0.333
            && getShieldStrength(5) >= getShieldStrength(4) * 0.333
    ) {
        return 5; 
    }
    else if( getShieldStrength(1) >= getShieldStrength(0) * 0.667
            && getShieldStrength(1) >= getShieldStrength(2) * 0.333
            && getShieldStrength(1) >= getShieldStrength(3) * 0.333
            && getShieldStrength(1) >= getShieldStrength(4) * 0.333
            && getShieldStrength(1) >= getShieldStrength(5) * 0.667
    ) {
        return 1;
    }
    else if( getShieldStrength(0) > getShieldStrength(1) * 0.667
            && getShieldStrength(0) >= getShieldStrength(2) * 0.333
            && getShieldStrength(0) >= getShieldStrength(3) * 0.333
            && getShieldStrength(0) >= getShieldStrength(4) * 0.333
            && getShieldStrength(0) >= getShieldStrength(5) * 0.667
    ) {
        return 0;
    }
    else if( getShieldStrength(2) > getShieldStrength(0) * 0.667
            && getShieldStrength(2) >= getShieldStrength(1) * 0.667
            && getShieldStrength(2) >= getShieldStrength(3) * 0.333
            && getShieldStrength(2) >= getShieldStrength(4) * 0.667
            && getShieldStrength(2) >= getShieldStrength(5) * 0.667 
    ) {
        return 2;
    }
    else if( getShieldStrength(4) > getShieldStrength(0) * 0.667
            && getShieldStrength(4) >= getShieldStrength(1) * 0.667
            && getShieldStrength(4) >= getShieldStrength(2) * 0.667
            && getShieldStrength(4) >= getShieldStrength(3) * 0.333
            && getShieldStrength(4) >= getShieldStrength(5) * 0.667    
    ) {
        return 4;
    }
    else {
       return 3;
    }
}

public boolean shouldEvade(){
    return false;
}

public boolean defensivePhaserFire(){
    return false;
}
//Power and weapon requirements...
public boolean isInPlasmaRange (String weapon) {

    // The checks run in order and the first true one returns. Each type returns true only within
    // its own range.
    if(weapon.compareTo("R") == 0 && getCurrentImpRange() <=20){
        return true;
    }
    
    if( weapon.compareTo("S") == 0 && getCurrentImpRange() <=15){
        return true;
    }
    
    if(weapon.compareTo("G") == 0 && getCurrentImpRange() <=12){
        return true;
    }
    
    if(weapon.compareTo("F") == 0 && getCurrentImpRange() <=9){
        return true;
    }
    
    return false;
}

/**
 * Maps a torpedo type name to its launch range. Unknown names give -1, so the range test in
 * shouldFireTorpedo fails for any range of zero or more.
 */
public int getTorpedoRange(String weapon){

    if(weapon.compareTo("Photon") == 0){
        return 12;
    }
    
    if(weapon.compareTo("DISR") == 0){
        return 15;
    }
    
    if(weapon.compareTo("Fusion") == 0){
        return 10;
    }

    if(weapon.compareTo("Hellbore") == 0){
        return 15;
    }

    if(weapon.compareTo("PPD") == 0){
        return 25;
    }
    
    return -1;//never launch
}

/**
 * Tight ranges used for fire the robot takes at once: P1 up to 5, P2 up to 3, P3 up to 2.
 */
public boolean isPrimaryPhaserRange (String weapon){

    if( weapon.compareTo("P1") == 0 && getCurrentImpRange() <= 5){
        return true;
    }
    if( weapon.compareTo("P2") == 0 && getCurrentImpRange() <= 3){
        return true;
    }
    if( weapon.compareTo("P3") == 0 && getCurrentImpRange() <= 2){
        return true;
    }
    return false;
}

/**
 * Wider ranges, allowed in shouldFirePhasers only when the range has held or is growing.
 */
public boolean isSecondaryPhaserRange (String weapon){

    if(( weapon.compareTo("P1") == 0 || weapon.compareTo("P2") == 0 ) && getCurrentImpRange() <= 15){
        return true;
    }
    if( weapon.compareTo("P3") == 0 && getCurrentImpRange() <= 3){
        return true;
    }
    return false;
}

public int getCurrentImpRange() {
    return currentImpRange;
}

/**
 * Moves the old value into previousImpRange before overwriting it. Call this once per impulse,
 * before setNumberOfImpulsesAtSameRange, so that method compares the new range with the one just
 * before it.
 */
public void setCurrentImpRange(int currentImpRange) {
    setPreviousImpRange(this.currentImpRange);
    this.currentImpRange = currentImpRange;
}

public int getNumberOfImpulsesAtSameRange() {
    return numberOfImpulsesAtSameRange;
}

/**
 * Counts consecutive impulses at an unchanged range. The count goes 1, 2, 3 while the range stays
 * the same and drops back to 1 on any change.
 */
public void setNumberOfImpulsesAtSameRange() {
    if(getCurrentImpRange() == previousImpRange) {
        this.numberOfImpulsesAtSameRange++;
    }
    else {
        this.numberOfImpulsesAtSameRange = 1;
    }
}

public int getPreviousImpRange() {
    return previousImpRange;
}

public void setPreviousImpRange(int previousImpRange) {
    this.previousImpRange = previousImpRange;
}

public boolean isSideSlipFulfilled() {
    return sideSlipFulfilled;
}

public void setSideSlipFulfilled(boolean sideSlipFulfilled) {
    this.sideSlipFulfilled = sideSlipFulfilled;
}

public boolean isTurnModeFulfiled() {
    return turnModeFulfiled;
}

public void setTurnModeFulfiled(boolean turnModeFulfiled) {
    this.turnModeFulfiled = turnModeFulfiled;
}
public int getTurnmode() {
        return turnmode;
    }
public void setTurnmode(int turnmode) {
        this.turnmode = turnmode;
    }
public boolean isInArc(int weapon) {
        return inArc[weapon];
    }
public void setInArc(boolean value, int weapon) {
        inArc[weapon] = value;
    }
public boolean isInRange(int weapon) {
        return inRange[weapon];
    }
public void setInRange(boolean value, int weapon) {
        inRange[weapon] = value;
    }

public boolean isCanCloak() {
        return canCloak;
    }
public void setCanCloak(boolean canCloak) {
        this.canCloak = canCloak;
    }
public boolean isArmed(int weapon) {
        return isArmed[weapon];
    }
public void setArmed(boolean value, int weapon) {
        isArmed[weapon] = value;
    }
public int getShieldStrength(int shield) {
        return shieldStrength[shield];
    }
public void setShieldStrength(int value, int shield) {
        shieldStrength[shield] = value;
    }

public boolean isShouldCloak() {
        return shouldCloak;
    }

public void setShouldCloak(boolean shouldCloak) {
        this.shouldCloak = shouldCloak;
}
public String getWeaponType(int weapon) {
        return weaponType[weapon];
    }
public void setWeaponType(String weapon, int index) {
        weaponType[index] = weapon;
    }
public int getImpulse() {
        return impulse;
    }
public void setImpulse(int impulse) {
        this.impulse = impulse;
    }
public int getLastImpFired(int weapon) {
        return lastImpFired[weapon];
    }
public void setLastImpFired(int imp, int weapon) {
        lastImpFired[weapon] = imp;
    }
public int getLastTurnFired(int weapon) {
        return lastTurnFired[weapon];
    }
public void setLastTurnFired(int value, int weapon) {
        lastTurnFired[weapon] = value;
    }
public int getTurn() {
        return turn;
    }
public void setTurn(int turn) {
        this.turn = turn;
    }
public int getNumberOfImpulses() {
        return numberOfImpulses;
    }
public void setNumberOfImpulses(int numberOfImpulses) {
        this.numberOfImpulses = numberOfImpulses;
    }
public boolean isOverloaded(int weapon) {
        return overloaded[weapon];
    }
public void setOverloaded(boolean value, int weapon) {
        overloaded[weapon] = value;
    }
public String getCurrentFacing() {
        return currentFacing;
    }
public void setCurrentFacing(String currentFacing) {
        this.currentFacing = currentFacing;
    }
public String getCurrentArc() {
        return currentArc;
    }
public void setCurrentArc(String currentArc) {
        this.currentArc = currentArc;
    }
public int getOrigionalNumberOfWeapons() {
        return origionalNumberOfWeapons;
    }
public void setOrigionalNumberOfWeapons(int origionalNumberOfWeapons) {
        this.origionalNumberOfWeapons = origionalNumberOfWeapons;
        lastImpFired = new int[origionalNumberOfWeapons];
        lastTurnFired = new int[origionalNumberOfWeapons];
        isArmed = new boolean[origionalNumberOfWeapons];
        inArc = new boolean[origionalNumberOfWeapons];
        inRange = new boolean[origionalNumberOfWeapons];
        overloaded = new boolean[origionalNumberOfWeapons];
        weaponType = new String[origionalNumberOfWeapons];
    }
public boolean isAllowedHET() {
        return canHET;
    }
public void setAllowedHET(boolean value) {
        this.canHET = value;
    }
public boolean hasUsedHETBonus() {
        return usedHETBonus;
    }
public void setUsedHETBonus(boolean value) {
        this.usedHETBonus = value;
    }
public BoardLocation getCurrent() {
        return current;
    }
public void setCurrent(BoardLocation current) {
        this.current = current;
    }
public BoardLocation getTarget() {
        return target;
    }
public void setTarget(BoardLocation target) {
        this.target = target;
    }
static final String facings = "ABCDEF";
/**
 * Maps facing letters A to F to 0 to 5 by position in the facings string; a letter not in the
 * string gives -1.
 */
public static int convertFacingtoInt(String s){
    return facings.indexOf(s);
}
//Shield analysis for torpedo firing plots
       
public double adjustFacingShield() {//Combines the ship facing with the bearing to the target
    int angle = HexMapUtil.getAngle(current, target);
    int currentFacing = convertFacingtoInt(getCurrentFacing());
    // Wraps the sum back into 0 to 360 with a single step in each direction.
    int newAngle = currentFacing * 60 + angle;
    if(newAngle < 0) newAngle += 360;
    if(newAngle > 360) newAngle -= 360;
    return convertAngleToShieldFacing(newAngle);
}
/**
 * Uses the raw bearing with no facing applied. TestRobotPlayer checks it when no facing is given.
 */
public double baseFacingShield() {
    return convertAngleToShieldFacing(HexMapUtil.getAngle(current, target));
}
/**
 * Exact multiples of 60 return a half value, meaning the boundary between two shields. Angles
 * strictly between them return a whole shield number, for example 0 to 60 gives 1 and 60 to 120
 * gives 0. Any angle outside these cases falls through to 1.5.
 */
static double convertAngleToShieldFacing(int angle){
    switch(angle){
    case 60:  return 0.5;
    case 120: return 5.5;
    case 180: return 4.5;
    case 240: return 3.5;
    case 300: return 2.5;
    case 360:
    case 0:   return 1.5;
    default: if(angle > 60 && angle < 120){
                 return 0.0;
                 //is between A and F.
             }
             if (angle > 120 && angle < 180) {
                 return 5;
                 //between F and E
             }
             if (angle > 180 && angle < 240) {
                 return 4;
                 //between E and D
             }
             if (angle > 240 && angle < 300) {
                 return 3;
                 //between D and C
             }
             if (angle > 300 && angle < 360) {
                 return 2;
                 //between C and B
             }
             if (angle > 0 && angle < 60) {
                 return 1;
                 //between B and A
             }
            
	}
	return 1.5;
}

/**
 * Builds a ";"-terminated list of arc names covering the adjusted bearing.
 */
public String baseArc(){//This is the arc from which the defender gets hit.
    String arc = "";
    int angle = HexMapUtil.getAngle(current, target);
    int currentFacing = convertFacingtoInt(getCurrentFacing());
    int adjustedAngle = currentFacing * 60;
    System.out.println("Angle =" + angle + "\nAdjusted Angle = " 
    		+ adjustedAngle);
    int newAngle = adjustedAngle + angle;
    
    if(newAngle < 0) newAngle += 360;
    if(newAngle > 360) newAngle -= 360;
    // The bounds are inclusive, so a bearing on a boundary lands in two arcs. For example, 90
    // yields "RF;LF;", as TestRobotPlayer expects for facing F.
    if(newAngle <= 30 || newAngle >= 330) arc += "R;";
    if(newAngle >= 30 && newAngle <= 90) arc += "RF;"; 
    if(newAngle >= 90 && newAngle <= 150) arc += "LF;";
    if(newAngle >= 150 && newAngle <= 210) arc += "L;";
    if(newAngle >= 210 && newAngle < 270) arc += "LR;";
    if(newAngle >= 270 && newAngle <= 330) arc += "RR;";
    return arc;
}

/**
 * Rotates the base shield by the facing and wraps the result into 0 up to but not including 6. For
 * example, facing C (2) with base 1.5 gives -0.5, and adding 6 gives 5.5. Facing A with base 0.0
 * gives 0, then 6, then 0 again.
 */
public double currentFacingShield(){
    double i = 0;
      
      i = -1 * convertFacingtoInt(getCurrentFacing())
            + baseFacingShield();

      if(i <= 0)
          i += 6;
      
      if(i >= 6)
          i -= 6;

   return i;
}

public String moveChoice(){//Returns the move choice........

	// currentFacingShield may be a half value, so this exact match, and the ==3 test below, hold
	// only for whole shield numbers.
	if( currentFacingShield() == desiredShieldFacing() ) {
		return "Forward";
	}

	// The desired shield is directly opposite. A 180-degree HET comes first, then a random turn,
	// then a random slip, and "Forward" only if none is allowed.
	if( Math.abs(currentFacingShield() - desiredShieldFacing()) == 3 ) {
		if( isAllowedHET() ) {
			return "180";
		} else if( isTurnModeFulfiled() ) {
			// Above 0.49, so "Right" is picked slightly more often than "Left".
			if( Math.random() > .49) {
				return "Right";
			} else {
				return "Left";
			}
		} else if( isSideSlipFulfilled() ) {
			if( Math.random() > .49) {
				return "Slip Right";
			} else {
				return "Slip Left";
			}
		} else
			return "Forward";
	}
    // Catches differences between -3 and 0. Differences above 3 fall to the last test; for example,
    // current 5.5 and desired 2 gives 3.5, which returns "Right" when the turn mode is met.
    if( currentFacingShield() - desiredShieldFacing() > -3 && currentFacingShield() - desiredShieldFacing() < 0 ) {
        if( isTurnModeFulfiled() ) {
            return "Right";
        } else if ( isSideSlipFulfilled() ) { 
            return "Slip Right";
        } else
            return "Forward";
    }
    // Differences of -3 were handled above, so this takes the rest, from just below -3 downward,
    // and turns left.
    if( currentFacingShield() - desiredShieldFacing() < -3 ) {
        if( isTurnModeFulfiled() ) {
            return "Left";
        } else if( isSideSlipFulfilled() ) {
            return "Slip Left";
        } else
            return "Forward";
    }
    if( currentFacingShield() - desiredShieldFacing() < 3 ) {
        if( isTurnModeFulfiled() ) {
            return "Left";
        } else if( isSideSlipFulfilled() ) {
            return "Slip Left";
        } else
            return "Forward";
    }
    if( currentFacingShield() - desiredShieldFacing() > 3 ) {
        if( isTurnModeFulfiled() ) {
            return "Right";
        } else if (isSideSlipFulfilled() ) {
            return "Slip Right";
        } else
            return "Forward";
    }

	// Reached when no branch above returned.
	return "Forward";
}   
}
