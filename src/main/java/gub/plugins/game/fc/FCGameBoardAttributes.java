/*
 * Holds the FC plugin's board state: the current turn, impulse and phase, window popup and display
 * preferences, saved dialog bounds, and numbering for opponent SSD, EAF, expendable and squadron
 * file names. The position is stored as a TurnImpulse in a shared attribute under the key
 * "current_turn_impulse". Getters read it back on every call, and nextImpulse/previousImpulse
 * build a new TurnImpulse from it and store that. Popup flags, suppress flags and dialog bounds
 * are loaded by readDefaults and written by saveDefaults under keys prefixed with pluginId. The
 * hide* display flags are transient and are not part of those defaults either.
 */
package gub.plugins.game.fc;

import gub.GUB;
import gub.board.GameBoardAttributes;

import java.awt.Rectangle;
import java.io.Serializable;
import java.text.NumberFormat;
import java.util.Vector;

import pd.pfranz.util.ValueUtil;

/**
 * Store basic attributes for the game board
 * Attributes can be grouped in names lists and defaults
 */
public class FCGameBoardAttributes extends GameBoardAttributes {

    static final long serialVersionUID = 8499299989152526945L;

    /**
     * Labels indexed by the *_PHASE constants below, used by TurnImpulse.toUserString and
     * toString. The array order must stay in step with those constants, or phases[phase] will
     * print the wrong name or go out of bounds.
     */
    public static final String[] phases = new String[] {
        "Energy Allocation",
        "Speed Change",
        "Movement",
        "Defensive Fire",
        "Offensive Fire",
        "Other Functions",
        "Launch",
        "End Of Turn",
    };
    /**
     * getNextImpulse walks these values in numeric order, looping from LAUNCH_PHASE back to
     * SPEED_PHASE between impulses, so renumbering them changes the turn sequence.
     */
    public static final int EA_PHASE = 0;
    public static final int SPEED_PHASE = 1;
    public static final int MOVEMENT_PHASE = 2;
    public static final int DEFENSE_PHASE = 3;
    public static final int OFFENSE_PHASE = 4;
    public static final int OTHER_PHASE = 5;
    public static final int LAUNCH_PHASE = 6;
    public static final int EOT_PHASE = 7;

    /**
     * Read only as the fallback TurnImpulse built in getCurrentTurnImpulse. Nothing in this class
     * assigns them, so the fallback is built from whatever values they already hold.
     */
    protected int currentTurn;
    protected int currentImpulse;
    protected int currentPhase;
    /**
     * Loaded in readDefaults and written in saveDefaults as "1"/"0" strings. Only
     * isUnitsPanelWindowPopup defaults to true.
     */
    protected boolean isSsdWindowPopup;
    protected boolean isEafWindowPopup;
    protected boolean isImpChartWindowPopup;
    protected boolean isUnitsPanelWindowPopup;
    protected boolean isEaPanelWindowPopup;
    protected boolean isWeaponStatusWindowPopup;
    protected boolean isExpendableWindowPopup;
    protected boolean isSquadronWindowPopup;
    
    /** True when waiting is suppressed */
    protected boolean isSuppressWaiting;
    
    /** True when movement echo is suppressed */
    protected boolean isSuppressMovementEcho;
    
    /** Toggle auto logging of activity fire */
    protected boolean autoLogActivityFire;

    /**
     * Null unless a bounds value was stored for the key in readDefaults, or a setter was called.
     */
    protected Rectangle fireDlgBounds;
    protected Rectangle activityDlgBounds;

    /**
     * A file name's position in its vector is the number returned by the matching
     * getOpponent*Number method. Each vector stays null until the first lookup creates it.
     */
    protected Vector ssdNames; // name of files
    protected Vector eafNames;
    protected Vector expNames;
    protected Vector squadronNames;
    
    /**
     * Being transient, these are skipped by serialization, so a deserialized instance starts with
     * all of them false. readDefaults and saveDefaults do not touch them either.
     */
    private transient boolean hidePointCounters;
    private transient boolean hideMiscCounters;
    private transient boolean hideSeekingWeapons;
    private transient boolean hideShuttles;
    private transient boolean hideShips;
    private transient boolean hideMines;
    private transient boolean hideWeb;
    
    public FCGameBoardAttributes() {
    }

    /** constructor for FC game board attributes */
    public FCGameBoardAttributes(String currentTeamName) {
        super(currentTeamName);
    }

    /**
     * Reads the shared turn/impulse once and discards the result. Any effect comes from
     * getSharedAttribute receiving the TurnImpulse built from the current* fields.
     */
    public void convertSharedAttributes() {
    	getCurrentTurnImpulse();
    }
    
    /**
     * Each of these three getters fetches the shared TurnImpulse again. To read a turn, impulse
     * and phase that belong together, call getCurrentTurnImpulse once and use its fields.
     */
    public int getCurrentImpulse() {
    	return getCurrentTurnImpulse().impulse;
    }
    
    public int getCurrentTurn() {
    	return getCurrentTurnImpulse().turn;
    }

    public int getCurrentPhase() {
    	return getCurrentTurnImpulse().phase;
    }

    /**
     * @return Returns the isSsdWindowPopup.
     */
    public boolean isSsdWindowPopup() {
        return isSsdWindowPopup;
    }
    
    /**
     * @return Returns the isEafWindowPopup.
     */
    public boolean isEafWindowPopup() {
        return isEafWindowPopup;
    }
    
    /**
     * @return Returns the isImpChartWindowPopup.
     */
    public boolean isImpChartWindowPopup() {
        return isImpChartWindowPopup;
    }
    
    /**
     * @return Returns the isWeaponStatusWindowPopup.
     */
    public boolean isWeaponStatusWindowPopup() {
        return isWeaponStatusWindowPopup;
    }
    
    /**
     * @return Returns the isUnitsPanelWindowPopup.
     */
    public boolean isUnitsPanelWindowPopup() {
        return isUnitsPanelWindowPopup;
    }
    
    /**
     * @return Returns the isEaPanelWindowPopup.
     */
    public boolean isEaPanelWindowPopup() {
        return isEaPanelWindowPopup;
    }
    
    /**
     * @return Returns the isExpendableWindowPopup.
     */
    public boolean isExpendableWindowPopup() {
        return isExpendableWindowPopup;
    }
    
    /**
     * @return Returns the isSquadronWindowPopup.
     */
    public boolean isSquadronWindowPopup() {
        return isSquadronWindowPopup;
    }

    /**
     * @return the isSuppressWaiting
     */
    public boolean isSuppressWaiting() {
        return isSuppressWaiting;
    }
    
    /**
     * @return the suppressMovementEcho
     */
    public boolean isSuppressMovementEcho() {
        return isSuppressMovementEcho;
    }
    
    /**
     * @return the hidePointCounters
     */
    public boolean isHidePointCounters() {
        return hidePointCounters;
    }

    /**
     * @param hidePointCounters the hidePointCounters to set
     */
    public void setHidePointCounters(boolean hidePointCounters) {
        this.hidePointCounters = hidePointCounters;
    }

    /**
     * @return the hideMiscCounters
     */
    public boolean isHideMiscCounters() {
        return hideMiscCounters;
    }

    /**
     * @param hideMiscCounters the hideMiscCounters to set
     */
    public void setHideMiscCounters(boolean hideMiscCounters) {
        this.hideMiscCounters = hideMiscCounters;
    }

    /**
     * @return the hideSeekingWeapons
     */
    public boolean isHideSeekingWeapons() {
        return hideSeekingWeapons;
    }

    /**
     * @param hideSeekingWeapons the hideSeekingWeapons to set
     */
    public void setHideSeekingWeapons(boolean hideSeekingWeapons) {
        this.hideSeekingWeapons = hideSeekingWeapons;
    }
    
    /**
     * @return the hideShips
     */
    public boolean isHideShips() {
        return hideShips;
    }

    /**
     * @param hideShips the hideShips to set
     */
    public void setHideShips(boolean hideShips) {
        this.hideShips = hideShips;
    }
    
    /**
     * @return the hideMines
     */
    public boolean isHideMines() {
        return hideMines;
    }

    /**
     * @param hideMines the hideMines to set
     */
    public void setHideMines(boolean hideMines) {
        this.hideMines = hideMines;
    }
    
    /**
     * @return the hideWeb
     */
    public boolean isHideWeb() {
        return hideWeb;
    }

    /**
     * @param hideWeb the hideWeb to set
     */
    public void setHideWeb(boolean hideWeb) {
        this.hideWeb = hideWeb;
    }

    /**
     * @return the hideShuttles
     */
    public boolean isHideShuttles() {
        return hideShuttles;
    }

    /**
     * @param hideShuttles the hideShuttles to set
     */
    public void setHideShuttles(boolean hideShuttles) {
        this.hideShuttles = hideShuttles;
    }
    
    /**
     * @return the autoLogActivityFire
     */
    public boolean autoLogActivityFire() {
        return autoLogActivityFire;
    }
    
    /**
     * @param isSsdWindowPopup Sets the isSsdWindowPopup.
     */
    public void setSsdWindowPopup(boolean isSsdWindowPopup) {
        this.isSsdWindowPopup = isSsdWindowPopup;
    }

    /**
     * @param isEafWindowPopup Sets the isEafWindowPopup.
     */
    public void setEafWindowPopup(boolean isEafWindowPopup) {
        this.isEafWindowPopup = isEafWindowPopup;
    }

    /**
     * @param isImpChartWindowPopup Sets the isImpChartWindowPopup.
     */
    public void setImpChartWindowPopup(boolean isImpChartWindowPopup) {
        this.isImpChartWindowPopup = isImpChartWindowPopup;
    }
    
    /**
     * @param isWeaponStatusWindowPopup Sets the isWeaponStatusWindowPopup.
     */
    public void setWeaponStatusWindowPopup(boolean isWeaponStatusWindowPopup) {
        this.isWeaponStatusWindowPopup = isWeaponStatusWindowPopup;
    }
    
    /**
     * @param isUnitsPanelWindowPopup Sets the isUnitsPanelWindowPopup.
     */
    public void setUnitsPanelWindowPopup(boolean isUnitsPanelWindowPopup) {
        this.isUnitsPanelWindowPopup = isUnitsPanelWindowPopup;
    }

    /**
     * @param isEaPanelWindowPopup Sets the isEaPanelWindowPopup.
     */
    public void setEaPanelWindowPopup(boolean isEaPanelWindowPopup) {
        this.isEaPanelWindowPopup = isEaPanelWindowPopup;
    }
    
    /**
     * @param isExpendableWindowPopup Sets the isExpendableWindowPopup.
     */
    public void setExpendableWindowPopup(boolean isExpendableWindowPopup) {
        this.isExpendableWindowPopup = isExpendableWindowPopup;
    }
    
    /**
     * @param isSquadronWindowPopup Sets the isSquadronWindowPopup.
     */
    public void setSquadronWindowPopup(boolean isSquadronWindowPopup) {
        this.isSquadronWindowPopup = isSquadronWindowPopup;
    }

    /**
     * @param isSuppressWaiting the isSuppressWaiting to set
     */
    public void setSuppressWaiting(boolean isSuppressWaiting) {
        this.isSuppressWaiting = isSuppressWaiting;
    }

    /**
     * @param suppressMovementEcho the suppressMovementEcho to set
     */
    public void setSuppressMovementEcho(boolean suppressMovementEcho) {
        this.isSuppressMovementEcho = suppressMovementEcho;
    }

    /**
     * @param autoLogActivityFire the autoLogActivityFire to set
     */
    public void setAutoLogActivityFire(boolean autoLogActivityFire) {
        this.autoLogActivityFire = autoLogActivityFire;
    }

    /**
     * @return the activityDlgBounds
     */
    public Rectangle getActivityDlgBounds() {
        return activityDlgBounds;
    }

    /**
     * @param activityDlgBounds the activityDlgBounds to set
     */
    public void setActivityDlgBounds(Rectangle activityDlgBounds) {
        this.activityDlgBounds = activityDlgBounds;
    }

    /**
     * @return the fireDlgBounds
     */
    public Rectangle getFireDlgBounds() {
        return fireDlgBounds;
    }

    /**
     * @param fireDlgBounds the fireDlgBounds to set
     */
    public void setFireDlgBounds(Rectangle fireDlgBounds) {
        this.fireDlgBounds = fireDlgBounds;
    }

    /**
     * @return index of name in names, appending it if absent; -1 for a null name
     */
    private int getNameNumber(Vector names, String name) {
        // A null name is never stored and always maps to -1.
        if (name == null) { return -1; }
        
        // Get name number if name being set currently exists
        int i = names.indexOf(name);
        // Vector.indexOf matches by equals, so a repeated name keeps its first number.
        if (i >= 0) { return i; }
        
        // If name does not exist, add to list and return name number at end of list
        int n = names.size();
        names.addElement(name);
        
        // Example: with names [a.ssd], looking up "b.ssd" appends it and returns 1, and a later
        // lookup of "b.ssd" returns 1 again. Numbers are never reused or shifted, because nothing
        // here removes entries.
        return n;
    }

    /**
     * @param name EAF file name
     * @return number of opponent's EAF
     */
    public int getOpponentEafNumber(String name) {
        // Created on first use so the lookup works even when no name has been numbered yet. The
        // same pattern repeats for the SSD, EXP and squadron lists below.
        if (eafNames == null) {
            eafNames = new Vector();
        }
        
        return getNameNumber(eafNames, name);
    }

    /**
     * @param name SSD file name
     * @return number of opponent's SSD
     */
    public int getOpponentSsdNumber(String name) {
        if (ssdNames == null) {
            ssdNames = new Vector();
        }
        
        return getNameNumber(ssdNames, name);
    }

    /**
     * @param name EXP file name
     * @return number of opponent's EXP
     */
    public int getOpponentExpNumber(String name) {
        if (expNames == null) {
            expNames = new Vector();
        }
        
        return getNameNumber(expNames, name);
    }

    /**
     * @param name Squadron file name
     * @return number of Squadron
     */
    public int getOpponentSquadronNumber(String name) {
        if (squadronNames == null) {
            squadronNames = new Vector();
        }
        
        return getNameNumber(squadronNames, name);
    }

    @Override
    public void readDefaults() {
        // The superclass loads its defaults first, then this class fills its own fields from user
        // properties keyed as pluginId plus "." plus the setting name.
        super.readDefaults();
        activityDlgBounds = GUB.getUserInfoPropRectangle(pluginId + ".activityDlgBounds", null);
        fireDlgBounds = GUB.getUserInfoPropRectangle(pluginId + ".fireDlgBounds", null);
        // This is the one popup flag that defaults to on ("1") when no value is stored. Every
        // other flag below defaults to "0".
        isUnitsPanelWindowPopup = ValueUtil.getBooleanValue(GUB.getUserInfoProp(pluginId + ".isUnitsPanelWindowPopup", "1"));
        isEaPanelWindowPopup = ValueUtil.getBooleanValue(GUB.getUserInfoProp(pluginId + ".isEaPanelWindowPopup", "0"));
        isSsdWindowPopup = ValueUtil.getBooleanValue(GUB.getUserInfoProp(pluginId + ".isSsdWindowPopup", "0"));
        isEafWindowPopup = ValueUtil.getBooleanValue(GUB.getUserInfoProp(pluginId + ".isEafWindowPopup", "0"));
        isExpendableWindowPopup = ValueUtil.getBooleanValue(GUB.getUserInfoProp(pluginId + ".isExpendableWindowPopup", "0"));
        isSquadronWindowPopup = ValueUtil.getBooleanValue(GUB.getUserInfoProp(pluginId + ".isSquadronWindowPopup", "0"));
        isImpChartWindowPopup = ValueUtil.getBooleanValue(GUB.getUserInfoProp(pluginId + ".isImpChartWindowPopup", "0"));
        isWeaponStatusWindowPopup = ValueUtil.getBooleanValue(GUB.getUserInfoProp(pluginId + ".isWeaponStatusWindowPopup", "0"));
        // These three keys drop the "is" prefix of their field names. saveDefaults must use the
        // exact same strings, or a saved value will not be read back.
        isSuppressWaiting = ValueUtil.getBooleanValue(GUB.getUserInfoProp(pluginId + ".suppressWaiting", "0"));
        isSuppressMovementEcho = ValueUtil.getBooleanValue(GUB.getUserInfoProp(pluginId + ".suppressMovementEcho", "0"));
        autoLogActivityFire = ValueUtil.getBooleanValue(GUB.getUserInfoProp(pluginId + ".autoLogActivityFire", "0"));
    }

    @Override
    public void saveDefaults() {
        // Writes the same keys that readDefaults reads, with booleans stored as "1" or "0" so that
        // ValueUtil.getBooleanValue can parse them on the next load.
        super.saveDefaults();
        GUB.setUserInfoProp(pluginId + ".fireDlgBounds", fireDlgBounds);
        GUB.setUserInfoProp(pluginId + ".activityDlgBounds", activityDlgBounds);
        GUB.setUserInfoProp(pluginId + ".isUnitsPanelWindowPopup", isUnitsPanelWindowPopup ? "1" : "0");
        GUB.setUserInfoProp(pluginId + ".isEaPanelWindowPopup", isEaPanelWindowPopup ? "1" : "0");
        GUB.setUserInfoProp(pluginId + ".isSsdWindowPopup", isSsdWindowPopup ? "1" : "0");
        GUB.setUserInfoProp(pluginId + ".isEafWindowPopup", isEafWindowPopup ? "1" : "0");
        GUB.setUserInfoProp(pluginId + ".isExpendableWindowPopup", isExpendableWindowPopup ? "1" : "0");
        GUB.setUserInfoProp(pluginId + ".isSquadronWindowPopup", isSquadronWindowPopup ? "1" : "0");
        GUB.setUserInfoProp(pluginId + ".isImpChartWindowPopup", isImpChartWindowPopup ? "1" : "0");
        GUB.setUserInfoProp(pluginId + ".isWeaponStatusWindowPopup", isWeaponStatusWindowPopup ? "1" : "0");
        GUB.setUserInfoProp(pluginId + ".suppressWaiting", isSuppressWaiting ? "1" : "0");
        GUB.setUserInfoProp(pluginId + ".suppressMovementEcho", isSuppressMovementEcho ? "1" : "0");
        GUB.setUserInfoProp(pluginId + ".autoLogActivityFire", autoLogActivityFire ? "1" : "0");
    }
    
    /**
     * An immutable-by-convention position in the game: a zero-based turn, an impulse from 0 to 31
     * within the turn, and a phase index into phases. Four consecutive impulses form one view
     * impulse. The fields are public and are read directly by the enclosing class.
     */
    public static class TurnImpulse implements Serializable {
        
        public int turn;
        public int impulse;
        public int phase;
        static final long serialVersionUID = -1573448693377278721L;
        
        public TurnImpulse(int turn, int impulse, int phase) {
            this.turn = turn;
            this.impulse = impulse;
            this.phase = phase;
        }
        
        public TurnImpulse(int turn, int impulse) {
            this(turn, impulse, SPEED_PHASE);
        }
        
        public int getTurn() {
            return turn;
        }
        
        public int getImpulse() {
            return impulse;
        }

        public int getViewImpulse() {
            // Integer division groups four impulses into one view impulse. For example, impulses 4
            // to 7 all give 1.
            return  impulse / 4;
        }
        
        public int getPhase() {
            return phase;
        }
        
        static public NumberFormat getTurnFormat() {
            NumberFormat nf = NumberFormat.getIntegerInstance();
            // Turn numbers are padded to at least two digits, so turn index 0 formats as "01" and
            // 11 as "12".
            nf.setMinimumIntegerDigits(2);
            return nf;
        }
        
        public String toEventPhaseKey() {
            int viewimp = impulse / 4;
            // Example: turn 0, impulse 5, phase 2 gives viewimp 1 and the key "01.2.2". toEventKey
            // gives "01.2" for the same value.
            return getTurnFormat().format(turn+1)+"."+(viewimp+1) + "." + phase;
        }
        
        public String toEventKey() {
            int viewimp = impulse / 4;
            return getTurnFormat().format(turn+1)+"."+(viewimp+1);
        }
        
        public String toUserString() {
            int viewimp = impulse / 4;
            int pulse = impulse % 4;
            // Shows a one-based turn, view impulse and pulse with the phase name. Example: turn 0,
            // impulse 5, phase 2 gives "1.2 (Pulse 2, Movement Phase)".
            return (turn+1)+"."+(viewimp+1)+" (Pulse "+(pulse+1)+", "+phases[phase]+" Phase)";
        }
        
        public String toImpulseString() {
            int viewimp = impulse / 4;
            int pulse = impulse % 4;
            return (turn+1)+"."+(viewimp+1);
        }
        
        @Override
        public String toString() {
            int viewimp = impulse / 4;
            int pulse = impulse % 4;
            // Unlike the user strings, every number here stays zero-based. Example: turn 0,
            // impulse 5, phase 2 gives "0.1.1.Movement".
            return (turn)+"."+(viewimp)+"."+pulse+"."+phases[phase];
        }
        
        @Override
        public boolean equals(Object o) {
            // Two values are equal when compare finds the same turn, impulse and phase.
            if (o == null) { return false; }
            if ( !(o instanceof TurnImpulse) ) {
                return false;
            }
            return compare((TurnImpulse)o)==0;
        }
        
        public int compare(TurnImpulse ti) {
            return compare(ti.turn, ti.impulse, ti.phase);
        }
        
        /**
         * Fields are compared in order turn, impulse, phase. The sign is inverted from the usual
         * convention: the result is -1 when this value is later than the arguments and 1 when it
         * is earlier. Example: (2,0,0) compared with (1,31,7) returns -1, because turn 2 > 1
         * decides it before impulse is looked at.
         */
        public int compare(int turn, int impulse, int phase) {
            if(this.turn > turn) return -1;
            if(this.turn < turn) return 1;
            if(this.impulse > impulse) return -1;
            if(this.impulse < impulse) return 1;
            if(this.phase > phase) return -1;
            if(this.phase < phase) return 1;
            return 0;
        }

    }
    
    public TurnImpulse getCurrentTurnImpulse() {
        // The TurnImpulse built from the current* fields is passed to getSharedAttribute with the
        // key as the fallback value. The cast assumes that whatever is stored under the key is a
        // TurnImpulse.
        return (TurnImpulse)getSharedAttribute("current_turn_impulse",new TurnImpulse(currentTurn, currentImpulse, currentPhase));
    }
    
    public void setCurrentTurnImpulse(TurnImpulse ti) {
        // A null argument is ignored, so the stored position never becomes null through this
        // method.
        if (ti == null) { return; }
        
        setSharedAttribute("current_turn_impulse", ti);
    }
    
    /**
     * Computes the position that follows the current one without storing it. A turn runs EA
     * (impulse 0), then for each view impulse SPEED, four MOVEMENT impulses, DEFENSE, OFFENSE,
     * OTHER and LAUNCH, and after impulse 31's LAUNCH comes EOT. Example: (t, 3, MOVEMENT) goes to
     * (t, 3, DEFENSE), and (t, 3, LAUNCH) goes to (t, 4, SPEED).
     */
    public TurnImpulse getNextImpulse() {
    	TurnImpulse ti = getCurrentTurnImpulse();
    	int impulse = ti.impulse;
    	int turn = ti.turn;
    	int phase = ti.phase;
        // End of turn always starts the next turn at impulse 0 in the EA phase.
        if (phase == EOT_PHASE) {
            turn++;
            impulse = 0;
            phase = EA_PHASE;
        } else {
        	if (phase == MOVEMENT_PHASE) {
        		// Movement steps through the impulses one at a time. It leaves for DEFENSE only on
        		// the last pulse of a view impulse (impulse % 4 == 3, e.g. 3, 7, ..., 31).
        		if ((impulse % 4) == 3) {
        			phase++;
        		} else {
        			impulse += 1;
        		}
        	} else if (phase == LAUNCH_PHASE) {
        	    // After LAUNCH, the cycle returns to SPEED for the next impulse until impulse 31
        	    // is reached, after which the phase moves on to EOT.
        	    if (impulse < 31) {
        	        phase = SPEED_PHASE; 
        	        impulse += 1;
        	    } else {
        	        phase += 1;
        	    }
        	} else {
           		phase += 1;
        	}
        }
        return new TurnImpulse(turn, impulse, phase);
    }
    
    /**
     * Computes the position before the current one without storing it, using the same phase
     * indices as getNextImpulse.
     */
    public TurnImpulse getPreviousImpulse() {
    	TurnImpulse ti = getCurrentTurnImpulse();
    	int impulse = ti.impulse;
    	int turn = ti.turn;
    	int phase = ti.phase;
        if (phase == EA_PHASE) {
            // Stepping back from EA at impulse 0 crosses into the previous turn's last position,
            // impulse 31 in EOT.
            if (impulse == 0) {
                turn -= 1;
                impulse = 31;
                phase = EOT_PHASE;
            } else {
                impulse -= 1;
                phase = LAUNCH_PHASE; 
            }
        } else {
        	if (phase == MOVEMENT_PHASE) {
        		// At impulse 0 there is no earlier movement impulse, so the phase simply drops to
        		// SPEED.
        		if (impulse == 0) {
        			phase -= 1;
        		} else if ((impulse % 4) == 0) {
        		    phase = SPEED_PHASE;
                } else {
        			impulse -= 1;
        		}
        	} else if (phase == SPEED_PHASE && impulse > 0) {
        		impulse -= 1;
        		phase = LAUNCH_PHASE;
        	} else {
           		phase -= 1;
        	}
        }
        return new TurnImpulse(turn, impulse, phase);
    }
    
    public void nextImpulse() {
        // Advances and stores the position in one step. previousImpulse is the same in reverse.
        setCurrentTurnImpulse(getNextImpulse());
    }
    
    public void previousImpulse() {
        setCurrentTurnImpulse(getPreviousImpulse());
    }
}
