/*
 * Holds the rule state of one ship piece as named attributes: its SSD, reactor and battery energy,
 * movement and cloak costs, crew counts, drone and plasma loads, attachments, and the
 * point-of-slip and point-of-turn counters. A definition file is loaded through setShipDefFilename
 * or decode. processShipDefinition then copies its properties into attributes through
 * ShipAttrConvertor, and processSSD derives box status entries, the damage dialog class,
 * expendable loads, het bonuses and starting energy from the new SSD. Every spending method checks
 * getTotalEnergyLeft or calls useEnergy, which draws energy_left before btty_left. Guard positions
 * and notes are transient caches that are rebuilt lazily from their attributes.
 */
package gub.plugins.game.fc.gp;

import gub.GUB;
import gub.Util;
import gub.event.PieceEvent;
import gub.gp.GamePiece;
import gub.gp.GamePieceAttributes;
import gub.gp.GamePieceSelectInfo;
import gub.gp.ImageFileDefinition;
import gub.gp.SimpleDefinition;
import gub.plugins.game.LibraryFileCache;
import gub.plugins.game.fc.DamageDlg;
import gub.plugins.game.fc.FCPlugin;
import gub.plugins.game.fc.PaPanelUtil;
import gub.plugins.game.fc.ReinforcementDlg;
import gub.plugins.game.fc.SSD;
import gub.plugins.game.fc.ShipDefinition;
import gub.plugins.game.fc.SystemBoxStatus;
import gub.plugins.game.fc.WeaponStateDiagram;
import gub.plugins.game.fc.expendable.Drone;
import gub.plugins.game.fc.expendable.ExpendableBox;
import gub.plugins.game.fc.expendable.ExpendableBoxDef;
import gub.plugins.game.fc.expendable.ExpendableTypeDef;
import gub.plugins.game.fc.expendable.PlasmaLauncher;
import gub.plugins.game.fc.expendable.ShuttleBoxAssignment;

import java.awt.Frame;
import java.awt.Point;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import pd.pfranz.map.BoardLocation;
import pd.pfranz.util.SortUtil;
import pd.pfranz.util.StringSplitter;
import pd.pfranz.util.ValueUtil;

/**
 * Ship attributes layered on the moving-piece attributes; most state lives in the inherited
 * attribute map, so it is saved and sent with the piece, while the transient fields are rebuilt
 * when first needed.
 */
public class FCShipGamePieceAttributes extends FCMovingGamePieceAttributes {
    static final long serialVersionUID = 3336762856189864397L;

    /**
     * Compared with getRace() to pick race rules: Andromedan ships get panel groups and a panel
     * damage dialog, Orion ships get energy doubling and extra het bonuses, and Dragon ships get
     * their own DAC table.
     */
    public static final String ANDRO_RACE = "Andromedan";
    public static final String ORION_RACE = "Orion";
    public static final String DRAGON_RACE = "Dragon";

    public final static int START_OF_GAME = 1;
    public final static int DURING_EA = 2;
    public final static int DURING_TURN = 3;
    
    public final static int UNDEFINED = -1;
    
    
    /**
     * Parallel arrays of guarded SSD coordinates, where guardX[i] pairs with guardY[i], rebuilt
     * from guard_assignments by processGuards.
     */
    transient int[] guardX;
    transient int[] guardY;
    /**
     * False until processGuards runs and set false again by setGuardAssignments; being transient,
     * it is also false after deserialization, so the first isGuarded call rebuilds the arrays.
     */
    transient boolean guardPositioned;
    /**
     * Transient flag that only its accessors use here; it reads false again after deserialization.
     */
    transient boolean lockAssignGuard;
    
    /**
     * Lazily parsed copy of msc_notes. getMscNotes fills it while it is null, and
     * processShipDefinition clears it when a definition is loaded.
     */
    transient String[] mscNotes;

    /**
     * Passed to getImageFileDefinition when a definition carries an encoded image; unlike the
     * guard fields it is not transient.
     */
    boolean libraryBased = false;
    
    public FCShipGamePieceAttributes(GamePiece gp) {
        super(gp);
    }

    /**
     * Seeds defaults before any definition is loaded; processShipDefinition later overwrites many
     * of them from the file. completed_ea_turn starts at -5 to match its getter default, and
     * cloak_cost starts negative so that getCloakCost derives the cost from movement cost.
     */
    protected void initAttributes() {
        super.initAttributes();
        setAttribute("track_location", new Boolean(true));
        setAttribute("drone_storage", new Vector()); 
        setAttribute("shuttle_assignments", new Vector());
        setAttribute("num_of_hets", new Integer(1));
        setAttribute("num_of_hets_left", new Integer(1));
        setAttribute("breakdown", "5-6");
        setAttribute("num_of_tbombs", new Integer(0));
        setAttribute("num_of_fake_tbombs", new Integer(0));
        setAttribute("num_of_nsms", new Integer(0));
        setAttribute("num_of_probes", new Integer(5));
        setAttribute("boarding_parties", new Integer(5));
        setAttribute("starting_boarding_parties", new Integer(5));
        setAttribute("commandos", new Integer(0));
        setAttribute("heavy_weapons_squads", new Integer(0));
        setAttribute("crew_units", new Integer(0));
        setAttribute("replacement_crew_units", new Integer(0));
        setAttribute("deck_crews", new Integer(0));
        setAttribute("dcr", new Integer(0));
        setAttribute("size_class", new Integer(3));
        setAttribute("panel_level", new Integer(1));
        setAttribute("allocated_transporter", new Boolean(false));
        
        setAttribute("option_mounts", "");
        setAttribute("nwos", "");
        setAttribute("apr*", "");
        setAttribute("pot_id", "");
        setAttribute("ss_id", "");
        setAttribute("pot_ss_prefix", "");
        setAttribute("shipDefFile", "");
        
        // Both buffers are mutable, and their getters return the stored object itself, so in-place
        // edits change the attribute directly.
        setAttribute("guard_assignments", new StringBuffer());        
        setAttribute("undo_damage", new StringBuffer());        
        // Class name instantiated by reflection in getDamageDlg; processSSD and
        // processShipDefinition may replace it with an armor, directional-armor or panel dialog.
        setAttribute("DamageDlg", "gub.plugins.game.fc.ReinforcementDlg");    

        setAttribute("imageDefFile", new ImageFileDefinition(null));
        
        // An empty SSD is stored so that processShipDefinition can read its tournament flag before
        // it replaces the SSD.
        setAttribute("SSD", new SSD());

        setAttribute("attached_to", ""); 
        setAttribute("attached_priority", "");

        setAttribute("unit_type", "Ship");
        
        setAttribute("movement_cost", new Double(1));
        setAttribute("scaling", new Double(1));
        setAttribute("energy_left", new Double(0)); 
        setAttribute("energy_available", new Double(0)); 
        setAttribute("btty_left", new Double(0)); 
        setAttribute("btty_available", new Double(0)); 
        setAttribute("shield_repair", new Integer(0)); 
        setAttribute("ea_base_speed", new Integer(0)); 
        setAttribute("completed_ea_turn", new Integer(-5)); 
        setAttribute("num_impulses_cloaked", new Integer(0)); 
        setAttribute("prev_cloaked", Boolean.FALSE); 
        setAttribute("is_cloaked", Boolean.FALSE); 
        setAttribute("cloak_cost", new Double(-1)); //until set

    }    

    /**
     * Adds ship columns to the inherited list; panel_level is added only for Andromedan ships, the
     * only race that gets panel groups.
     */
    public Vector getInfoColumns() {
        Vector v = super.getInfoColumns();
        v.addElement("ship_type"); 
        v.addElement("option_mounts"); 
        v.addElement("SSD"); 
        v.addElement("attached_to"); 
        if (getRace() != null && ANDRO_RACE.equals(getRace()) ) {
            v.addElement("panel_level");
        }
        
        return v;
    }


    public Vector getRevealColumns() {
        return super.getRevealColumns();
    }


    /**
     * attached_to holds comma-separated id|label pairs, and only the labels are shown, so
     * 'a1|Shuttle 1,a2|Fighter' is shown as 'Shuttle 1,Fighter'. Entries without a '|' are left
     * out.
     */
    public String getFormattedAttribute(String key) {
        if ("attached_to".equals(key)) {
            
            Vector v = StringSplitter.splitString((String) getAttribute("attached_to"), ",");
            StringBuffer sb = new StringBuffer();
            if (v == null) {
                return "";
            }
            for (int x = 0; x < v.size(); x++ ) {
                String w = (String) v.elementAt(x);
                if (w == null) {
                    continue;
                }
                
                int i = w.indexOf('|');
                if (i >= 0) {
                    String label = w.substring(i+1);
                    if (x != 0) {
                        sb.append(',');
                    }
                    sb.append(label);
                }                
            }
            return sb.toString();
        }
        else
        if ("panel_level".equals(key)) {
            Integer level = (Integer) getAttribute(key);
            if (level == null) {
                return "";
            }
            switch (level.intValue()) {
                case 1 :
                    return "On";                
            }
            return "Off";
        }
        return super.getFormattedAttribute(key);
    }

    /**
     * After the inherited handling, a shown piece whose boardLocation changed is classified. A
     * sideslip relative to the current facing notifies a slip from the old location; otherwise a
     * facing that differs from the saved facing counts as a turn. A plain forward move triggers
     * neither.
     */
    protected void changePiece(PieceEvent e) {
        super.changePiece(e);
        
        if ("boardLocation".equals(e.getAttribute()) && isShown() && getGamePiece() != null) {
            if (FCPlugin.isSideSlip((BoardLocation) e.getOldValue(), (BoardLocation) e.getNewValue(), getFacing())) {
                ((FCShipGamePiece)getGamePiece()).notifySlip((BoardLocation) e.getOldValue());    
            }
            else if (getSavedFacing() != getFacing()) { // turn
                ((FCShipGamePiece)getGamePiece()).notifyTurn((BoardLocation) e.getOldValue());
            }
        }
    }
    
    /**
     * Runs the inherited handling and then forwards to the game piece, which must be an
     * FCShipGamePiece or the cast throws ClassCastException; with no piece only the inherited part
     * runs.
     */
    public void notifySlip(BoardLocation oldLoc) {
        super.notifySlip(oldLoc);
        if (getGamePiece() != null) {
            ((FCShipGamePiece)getGamePiece()).notifySlip(oldLoc);
        }
    }
    
    /**
     * Same forwarding as notifySlip, but for turns.
     */
    public void notifyTurn(BoardLocation oldLoc) {
        super.notifyTurn(oldLoc);
        if (getGamePiece() != null) {
            ((FCShipGamePiece)getGamePiece()).notifyTurn(oldLoc);
        }
    }

    /**
     * Size class 5 always uses any_dac.table and overrides dac_file. Other ships use dac_file,
     * which processSSD sets to dragon_dac.table for Dragon ships, and fall back to dac.table when
     * it is unset.
     */
    public String getDACFile() {
        String dacFile = (String) getAttribute("dac_file");

        if (getSizeClass() == 5) {
            dacFile = "any_dac.table";
        }

        if (dacFile == null) {
            dacFile = "dac.table";
        }
        
        return dacFile;
    }
    
    /**
     * Builds the class named in DamageDlg through its (Frame, GamePieceAttributes, FCPlugin)
     * constructor. Any failure, such as an unknown class, no matching constructor or a result that
     * is not a DamageDlg, is printed and falls back to a ReinforcementDlg built with the same
     * arguments.
     */
    public DamageDlg getDamageDlg(Frame frame, GamePieceAttributes attr, FCPlugin plugin) {
        String className = (String) getAttribute("DamageDlg");
        Class c =  null;
        
        if (className == null) {
            className = "gub.plugins.game.fc.ReinforcementDlg";
        }
        
        try {          
            Class c1 = Util.loadClass("java.awt.Frame");
            Class c2 = Util.loadClass("gub.gp.GamePieceAttributes");
            Class c3 = Util.loadClass("gub.plugins.game.fc.FCPlugin");
            Constructor cons = Util.loadClass(className).getConstructor(c1, c2, c3);
            
            return (DamageDlg) cons.newInstance(frame, attr, plugin);
        }
        catch (Throwable e) {
            e.printStackTrace();
        }

        return new ReinforcementDlg(frame, attr, plugin);
    }
    
    /**
     * Parses attached_to into GamePieceSelectInfo objects by splitting each entry at its first '|'
     * into id and label. It returns null only when the splitter returns null, and it skips entries
     * without a '|'.
     */
    public Vector getAttached() {
        Vector v = StringSplitter.splitString((String) getAttribute("attached_to"), ",");
        
        Vector result = new Vector();
        if (v == null) {
            return null;
        }
        for (int x = 0; x < v.size(); x++ ) {
            String w = (String) v.elementAt(x);
            if (w == null) {
                continue;
            }
            
            int i = w.indexOf('|');
            if (i >= 0) {
                String id = w.substring(0, i);
                String label = w.substring(i+1);
                result.addElement(new GamePieceSelectInfo(id, label));
            }                
        }
        return result;        
    }
    
    /**
     * Writes both encodings of the attachment list. attached_to gets id|label pairs, and
     * attached_priority gets this piece's own id followed by each attached id. Example: own id s1
     * with (d1, 'Drone') attached gives attached_to 'd1|Drone' and attached_priority 's1,d1'. A
     * null vector leaves attached_to empty and the priority as just the own id.
     */
    public void setAttached(Vector v) {
        StringBuffer sb1 = new StringBuffer();
        StringBuffer id = new StringBuffer();
        id.append(getID());
        
        if (v != null) {
	        for (int x = 0; x < v.size(); x++ ) {
	            // Every element must be a GamePieceSelectInfo or the cast throws.
	            GamePieceSelectInfo gpi = (GamePieceSelectInfo)v.elementAt(x);
	            if (x != 0) {
	                sb1.append(',');
	            }
	            id.append(',');
	            id.append(gpi.getId());
	            sb1.append(gpi.getId());
	            sb1.append('|');
	            sb1.append(gpi.getLabel());                
	        }
        }
        setAttribute("attached_priority", id.toString());
        
        setAttribute("attached_to", sb1.toString());
    }
    
    /**
     * An empty or absent attached_priority yields only this piece's id. A non-empty value is
     * returned as split. The branch that rebuilds the order from getAttached runs only if the
     * splitter returns null for non-empty text.
     */
    public Vector getAttachedPriority() {
        String p = (String) getAttribute("attached_priority");
        Vector v = StringSplitter.splitString(p, ",");
        Vector result = new Vector();
        
        if (p == null || "".equals(p)) {
	        result.addElement(getID());
    	    return result;
    	}

        if (v == null) {
            result.addElement(getID());
            Vector at = getAttached();
            if (at == null) {
                return result;
            }
            for (int i = 0; i < at.size(); i++) {
                result.addElement(((GamePieceSelectInfo) at.elementAt(i)).getId());
            }
            return result;
        }
                
        return v;
        
    }

    /**
     * The count is the number of '|' characters in undo_damage, so 'a|b|' counts 2; a null or
     * empty buffer counts 0.
     */
    public int getUndoDamageCount() {
        StringBuffer sb = getUndoDamage();
        
        if (sb == null || sb.length() == 0) {
            return 0;
        }
        
        int count = 0;
        
        for (int x = 0; x < sb.length(); x++) {
            if (sb.charAt(x) == '|') {
                count++;
            }
        }
        
        return count; 
    }
    
    public boolean isAssignGuardLocked() {
        return lockAssignGuard;
    }
    
    public void setAssignGuardLocked(boolean s) {
        lockAssignGuard = s;
    }
    
    /**
     * Rebuilds the coordinate arrays whenever guardPositioned has been cleared, then scans
     * linearly for an exact (x, y) match.
     */
    public boolean isGuarded(int x, int y) {
        if (!guardPositioned) {
            processGuards();
        }

        if (guardX == null) {
            return false;
        }
        
        for (int index = 0; index < guardX.length; index++) {
             if (guardX[index] == x && guardY[index] == y) {
                 return true;
             }
        }
        
        return false;
    }

    /**
     * The cache is marked valid before parsing, so a null buffer leaves null arrays and later
     * isGuarded calls return false without parsing again.
     */
    protected void processGuards() {
        StringBuffer sb = getGuardAssignments();
        
        guardPositioned = true;
        
        if (sb == null) {
            guardX = null;
            guardY = null;
            return;
        }
        
        Point[] p = Util.convertBufferToPtArray(sb);
        
        guardX = new int[p.length];
        guardY = new int[p.length];
        
        for (int i = 0; i < p.length; i++) {
            // A null point leaves its slot at the array default of 0 in both arrays.
            if (p[i] != null) {
                guardX[i] = p[i].x;
                guardY[i] = p[i].y;
            }
        }
        
    }
    
	/**
	 * Looks up the SSD box at the status entry's exact coordinates and returns its direct-fire arc
	 * or its general arc. Without an SSD or a box at that spot the result is 0.
	 */
	public int getFiringArc(SystemBoxStatus sbs, boolean directFire) {
        SSD ssd = getSSD();
        
        if (ssd == null) {
            return 0;
        }
        
	    SSD.Box box = ssd.findBoxByExactLocation(sbs.getX(), sbs.getY());
                                    
		if (box == null) {
	        return 0;
	    }
	
	    if (directFire) {
	        return box.getDirectFiringArc();
	    }
	    
		return box.getFiringArc();
    }

	public StringBuffer getGuardAssignments() {
	    return (StringBuffer) getAttribute("guard_assignments");
	}

	/**
	 * Clearing guardPositioned makes the next isGuarded call parse again. Editing the buffer from
	 * getGuardAssignments in place does not clear the flag, so the cached arrays keep the old
	 * positions.
	 */
	public void setGuardAssignments(StringBuffer s) {
	    setAttribute("guard_assignments", s);
	    guardPositioned = false;
	}

	public StringBuffer getUndoDamage() {
	    return (StringBuffer) getAttribute("undo_damage");
	}

	public void setUndoDamage(StringBuffer s) {
	    setAttribute("undo_damage", s);
	}

	/**
	 * Appends s to a new copy of the current undo text and stores that copy, so buffers already
	 * handed out by getUndoDamage are not altered. A null s stores a copy of the current text, and
	 * a null current buffer starts from empty.
	 */
	public void addUndoDamage(StringBuffer s) {
	    StringBuffer sb = getUndoDamage();

	    if (sb == null || s == null) {
	        setUndoDamage(s);
	    }

	    StringBuffer result = null;
	    if (sb == null) {
	        result = new StringBuffer();
	    }
	    else {
	        result = new StringBuffer(sb.toString());
	    }

	    if (s != null) {
	        result.append(s.toString());
	    }

	    setUndoDamage(result);
	}

	/**
	 * Stores the ids joined by commas. Unlike setAttached it does not put this piece's id first,
	 * so the caller supplies the whole order. A null vector stores an empty string, which
	 * getAttachedPriority reads as this piece alone.
	 */
	public void setAttachedPriority(Vector stringIds) {
	    StringBuffer sb = new StringBuffer();
	    if (stringIds != null) {
	        for (int x = 0; x < stringIds.size(); x++ ) {
	            if (x != 0) {
	                sb.append(',');
	            }
	            sb.append((String) stringIds.elementAt(x));
	        }
        }
	    setAttribute("attached_priority", sb.toString());
	}

	public int getDamageControlRating() {
		return getIntAttribute("dcr", 0);
	}

	public int getSizeClass() {
		return getIntAttribute("size_class", 3);
	}
	
	public String getTurnMode() {
		return getStringAttribute("turn_mode", "");
	}
	
	/**
	 * Lookup by size class: 1 gives 3, 2 gives 1.5, 3 gives 1 and 4 gives 0.5; size class 5 and
	 * any other value give 0.
	 */
	public double getLifesupportCost() {
		int size_class = getSizeClass();
		
		switch (size_class) {
		case 1 : return 3;
		case 2 : return 1.5;
		case 3 : return 1;
		case 4 : return .5;
		}
		
		return 0;
	}
	
	/**
	 * Size classes 4 and 5 both give 1; values outside 1 to 5 give 0.
	 */
	public double getFullShieldCost() {
		int size_class = getSizeClass();
		
		switch (size_class) {
		case 1 : return 7;
		case 2 : return 4;
		case 3 : return 2;
		case 4 : return 1;
		case 5 : return 1;
		}
		
		return 0;
	}
	
	/**
	 * Size classes 2 and 3 share 1, and 4 and 5 share 0.5; anything else gives 0.
	 */
	public double getMinimumShieldCost() {
		int size_class = getSizeClass();
		
		switch (size_class) {
		case 1 : return 2;
		case 2 : return 1;
		case 3 : return 1;
		case 4 : return .5;
		case 5 : return .5;
		}
		
		return 0;
	}
	
	public double getScaling() {
		return getDoubleAttribute("scaling", 1);
	}
	
    /**
     * The cost is six times the movement cost, e.g. 6 at movement cost 1 or 3 at 0.5. Asking for
     * the current state does nothing. Enabling checks energy before the state changes, so a
     * refusal leaves both state and energy untouched; disabling returns no energy.
     */
    public void setEvasiveManuevers(boolean b) {
	    double cost = 6 * getMovementCost();
    	if (isEvasiveManuevers() == b) {
    		return;
    	}
	    
	    if (b) {	    
		    if (cost > getTotalEnergyLeft()) {
		        throw new IllegalArgumentException("Not Enough Energy. Energy Cost = " + cost);
		    }
	    }

    	super.setEvasiveManuevers(b);
	    if (b) {
	 	   useEnergy(cost);
	    }
	}

    /**
     * Charges num times the movement cost without changing the move count here, e.g. 12 moves at
     * 0.5 cost 6. The check comes first, so a thrown exception leaves energy unchanged.
     */
    public void allocateMoves(int num) {
	    double cost = num * getMovementCost();
    
	    if (cost > getTotalEnergyLeft()) {
	        throw new IllegalArgumentException("Not Enough Energy. Energy Cost = " + cost);
	    }
	    
	    useEnergy(cost);
	}
	
    /**
     * The inherited move bookkeeping runs only after the energy check passes, and the cost is
     * charged after it; currentNum is passed through as given.
     */
    public void addMoves(int currentNum, int num) {
	    double cost = num * getMovementCost();
	    if (cost > getTotalEnergyLeft()) {
	        throw new IllegalArgumentException("Not Enough Energy. Energy Cost = " + cost);
	    }

	    super.addMoves(currentNum, num);
	    
	    useEnergy(cost);
    }
            
    /**
     * Cancelling charges a single movement cost whatever num is, and it needs that much energy
     * left before the inherited cancel runs.
     */
    public void cancelMove(int num) {
	    double cost = getMovementCost();
	    if (cost > getTotalEnergyLeft()) {
	        throw new IllegalArgumentException("Not Enough Energy. Energy Cost = " + cost);
	    }
	    super.cancelMove(num);
	    useEnergy(cost);
    }            
    
    public int getShieldRepair() {
        return getIntAttribute("shield_repair", 0);
    }
    
    public void setShieldRepair(int value) {
        setAttribute("shield_repair", new Integer(value));
    }

    public int getEaBaseSpeed() {
        return getIntAttribute("ea_base_speed", 0);
    }
    
    public void setEaBaseSpeed(int value) {
        setAttribute("ea_base_speed", new Integer(value));
    }    

    public int getCompletedEaTurn() {
        return getIntAttribute("completed_ea_turn", -5);
    }
    
    public void setCompletedEaTurn(int value) {
        setAttribute("completed_ea_turn", new Integer(value));
    }    
    
    /**
     * The primitive values given to setAttribute in these cloak accessors are stored boxed, which
     * the typed getters read back.
     */
    public int getNumberOfImpulsesCloaked() {
        return getIntAttribute("num_impulses_cloaked", 0);
    }

    public void setNumberOfImpulsesCloaked(int num) {
        setAttribute("num_impulses_cloaked", num);
    }
    
    public boolean isPreviouslyCloaked() {
         return getBooleanAttribute("prev_cloaked", false);
    }
    
    public void setPreviouslyCloaked(boolean value) {
        setAttribute("prev_cloaked", value);
    }
    
    public boolean isCloaked() {
         return getBooleanAttribute("is_cloaked", false);
    }
    
    public void setCloaked(boolean value) {
        setAttribute("is_cloaked", value);
    }
    
    /**
     * A stored non-negative cloak_cost always wins. Otherwise the cost comes from movement cost,
     * with a separate table for fleet-scale definitions: a standard ship at 0.5 pays 1.5, and a
     * fleet-scale one at 0.25 pays 0.75. The comparisons are exact, so only the listed values
     * match, and any other movement cost returns the stored negative value.
     */
    public double getCloakCost() {
    	double cost = getDoubleAttribute("cloak_cost", -1);
    	
    	if (cost < 0) {
    		if (isFleetScale()) {
	    		if (getMovementCost() == .125) return .5;
	    		if (getMovementCost() == .25) return .75;
	    		if (getMovementCost() == .375) return 1;
	    		if (getMovementCost() == .5) return 1.5;
	    		if (getMovementCost() == .75) return 2;
    		}
    		else {
	    		if (getMovementCost() == .25) return 1;
	    		if (getMovementCost() == .5) return 1.5;
	    		if (getMovementCost() == .75) return 2;
	    		if (getMovementCost() == 1) return 3;
	    		if (getMovementCost() == 1.5) return 4;
	    	}
    	}
    	
    	return cost;
    }

    public void payForCloak() {
    	useEnergy(getCloakCost());
    }

    public void payForStartingCloak() {
        // Four times getCloakCost, e.g. 12 when the cost is 3.
        useEnergy(getCloakCost() * 4);
    }

    
    /**
     * Hides both energy attributes through the inherited hidden list, and revealEnergy removes the
     * same two names; the battery attributes stay visible.
     */
    public void hideEnergy() {
        addHiddenAttribute("energy_left");
        addHiddenAttribute("energy_available");
    }

    public void revealEnergy() {
        removeHiddenAttribute("energy_left");
        removeHiddenAttribute("energy_available");        
    }
    
    
    public double getBatteryAvailable() {
        return getDoubleAttribute("btty_available", 0);
    }
    
    public void setBatteryAvailable(double value) {
        setAttribute("btty_available", new Double(value));
    }
        
    public double getBatteryLeft() {
        return getDoubleAttribute("btty_left", 0);
    }
    
    public void setBatteryLeft(double left) {
        setAttribute("btty_left", new Double(left));
    }

    /**
     * Capacity is the number of boxes returned by findBoxByKind(18, true) times
     * getBatteryCapacityPer, so 4 boxes on an Andromedan ship give 20. A null search result gives
     * 0. Only btty_available is written; processSSD copies it into btty_left.
     */
    public double calcBatteryAvailable() {
    
        SSD.Box[] bb = getSSD().findBoxByKind(18, true);
        
        if (bb != null) {
            setBatteryAvailable(bb.length * getBatteryCapacityPer());
        }
        else {
            setBatteryAvailable(0);
        }
        return getBatteryAvailable();
        
    }

    public double getEnergyLeft() {
        return getDoubleAttribute("energy_left", 0);
    }

    public void setEnergyLeft(double left) {
        setAttribute("energy_left", new Double(left));
    }
    
    /**
     * Capacity sum of reactor and battery, whereas getTotalEnergyLeft sums what remains.
     */
    public double getTotalEnergyAvailable() {
        return getEnergyAvailable() + getBatteryAvailable();
    }

    public double getTotalEnergyLeft() {
        return getEnergyLeft() + getBatteryLeft();
    }
    
    /**
     * Draws from reactor energy first and uses the battery only for the shortfall. Example: energy
     * 2, battery 3 and cost 4 leave energy 0 and battery 1. A shortfall larger than the battery
     * just sets it to 0 without error, which is why the spending methods check getTotalEnergyLeft
     * first. A negative cost always takes the first branch and raises energy_left.
     */
    public void useEnergy(double cost) {
        double el = getEnergyLeft();
        
        if (el >= cost) {
            setEnergyLeft(el - cost);
        }
        else {
            setEnergyLeft(0);
            // dip into battery power
            cost -= el;
            
            double bl = getBatteryLeft();
            if (bl >= cost) {
                setBatteryLeft(bl - cost);
            }
            else {
                setBatteryLeft(0);
            }
        }
    }

    public double getEnergyAvailable() {
        return getDoubleAttribute("energy_available", 0);
    }

    public void setEnergyAvailable(double available) {
        setAttribute("energy_available", new Double(available));
    }

    
    /**
     * For Warp, Impulse and APR in that order, counts the boxes of every kind that
     * SSD.getPowerBoxes lists for the type, and doubles the Warp count when doubleAvailable is
     * set. Example: 20 warp, 4 impulse and 2 APR boxes give 26, or 46 when doubled. The total is
     * stored and returned as a whole number.
     */
    public int calcEnergyAvailable(boolean doubleAvailable) {
        SSD ssd = getSSD();
        String[] types = {"Warp","Impulse","APR"} ;
        int energyAvailable = 0;
        
        for (int pass = 0; pass < types.length; pass++) {
          
            Vector boxKinds = SSD.getPowerBoxes(types[pass]);
            
            // count boxes that are not lost
            int num = 0;
            
            for (int i = 0; i < boxKinds.size(); i++) {
                SSD.Box[] b = ssd.findBoxByKind(((Integer) boxKinds.elementAt(i)).intValue(), true);
                if (b != null) {
                    num += b.length;
                }
            }
            
            // An identity comparison is enough here because types[pass] is the very interned
            // literal written in the array above.
            if (types[pass] == "Warp") {
                num = (num * (doubleAvailable? 2 : 1));
            }
            
            energyAvailable += num ;

        }
        
        setEnergyAvailable(energyAvailable);
        return energyAvailable;
    }
    
	/** use a system box: its state is changed, which may consume energy */
	
	public void useSystemBox(SystemBoxStatus sbs, String currentState) {
		
		changeSystemBoxState(sbs, currentState, 2);
		
		// After the transition, a box whose diagram has weapon type 0 is set back to Empty,
		// whatever state the transition chose.
		WeaponStateDiagram sd = WeaponStateDiagram.getWeaponStateDiagram(sbs.getKind()); 
        if (sd != null) {
            if (sd.getWeaponType() == 0) {
                sbs.setCurrentState("Empty");
            }
        }
    	
	}

    /**
     * Repeats the checks of changeSystemBoxState without side effects and returns the energy that
     * call would spend. The result is 0 for ADD boxes, for boxes without a diagram or definition,
     * for an unchanged or unknown current state, for a missing link, and for a negative link cost,
     * which marks a free direct transition.
     */
    public double costOfChangeSystemBoxState(SystemBoxStatus sbs, String currentState, int status) {
    	SSD.BoxDefinition bd = SSD.getBoxDefinition(sbs.getKind());
        WeaponStateDiagram sd = WeaponStateDiagram.getWeaponStateDiagram(sbs.getKind()); 
        if (sd != null && bd != null) {
            // add shouldn't  generate energy cost
            if (SSD.isADDBox(bd.getKindOfBox())) {
                return 0;
            }
        }

        double energyCost = 0;        
        
        if (sbs.getCurrentState() == null && currentState == null) {
            return 0;
        }
        
        if (sbs.getCurrentState() != null && sbs.getCurrentState().equals(currentState)) {
            return 0;
        }
        
        if (sd != null && bd != null) {
            WeaponStateDiagram.State state = sd.getState(sbs.getCurrentState());

            if (state == null) {
                return 0;
            }

            WeaponStateDiagram.Link link = state.getLink(currentState, 2);
            if (link == null) {
                return 0;
            }

            energyCost = link.getCost();
                       
            if (energyCost < 0) {
                return 0;
            }
            
            return energyCost;
        }
        
        return 0;
    }
    
    /**
     * ADD boxes fire through fireAdd and never change state or cost energy. For other boxes, the
     * link from the current state to the requested one decides the outcome. A negative cost moves
     * the box straight to the requested state, or to that state's extra info when it has one. A
     * non-negative cost only spends energy and leaves the current state as it is. Boxes without a
     * diagram or definition are ignored.
     */
    public void changeSystemBoxState(SystemBoxStatus sbs, String currentState, int status) {
        SSD.BoxDefinition bd = SSD.getBoxDefinition(sbs.getKind());
            
        WeaponStateDiagram sd = WeaponStateDiagram.getWeaponStateDiagram(sbs.getKind()); 

        System.out.println("useSystemBox: box kind = " + sbs.getKind() + " label = " + sbs.getLabel());
        
        double energyCost = 0;
        
        if (sd != null && bd != null) {
            // add shouldn't  generate energy cost
            if (SSD.isADDBox(bd.getKindOfBox())) {
                System.out.println("useSystemBox: isADD");
            	fireAdd(sbs.getX(), sbs.getY());
                return;
            }
        }
        else {
        	return;
        }
        
        if (sbs.getCurrentState() == null && currentState == null) {
            return;
        }
        
        if (sbs.getCurrentState() != null && sbs.getCurrentState().equals(currentState)) {
            return;
        }
        
        WeaponStateDiagram.State state = sd.getState(sbs.getCurrentState());
        	
        if (state == null) {
        	return;
        }

        WeaponStateDiagram.Link link = state.getLink(currentState, 2);
        if (link == null) {
        	return;
        }

        energyCost = link.getCost();
        System.out.println("useSystemBox: energyCost = " + energyCost);
        
        if (energyCost < 0) {
            // no energy cost: move to the new state directly
            WeaponStateDiagram.State newState = sd.getState(currentState);
            if (newState != null) {
                if (newState.getExtraInfo() != null) {
                    sbs.setCurrentState(newState.getExtraInfo());            
                }
                else {
                    sbs.setCurrentState(currentState);        
                }
            }
            else {
                sbs.setCurrentState(currentState);        
            }
        }
        else {
            useEnergy(energyCost);        
        }        
    }
	
	/**
	 * Turns SSD coordinates into the box designation for the designation-based fireAdd;
	 * coordinates with no box do nothing.
	 */
	public void fireAdd(int x, int y) {
	    SSD.Box box = getSSD().findBoxByExactLocation(x, y);
	    
        if (box != null) {
        	fireAdd(box.getDesignation());
        }
	}

	public boolean isEnergyDoubled() {
	    return getBooleanAttribute("energy_doubled", false);
	}

	public void setEnergyDoubled(boolean b) {
	    setAttribute("energy_doubled", b);
	}

	public boolean isEnergyDoublingAvailable() {
	    return getBooleanAttribute("energy_doubling_avail", false);
	}

	public void setEnergyDoublingAvailable(boolean b) {
	    setAttribute("energy_doubling_avail", b);
	}
	
	public boolean isTransporterAllocated() {
	    return getBooleanAttribute("allocated_transporter", false);
	}

	public void setTransporterAllocated(boolean b) {
	    setAttribute("allocated_transporter", b);
	}

	/**
	 * Only the first use charges a movement cost; later calls return at once until
	 * setTransporterAllocated(false) clears the flag.
	 */
	public void useTransporter() {
		if (isTransporterAllocated()) {
			return;
		}
		setTransporterAllocated(true);
	
		useEnergy(getMovementCost());
	}

	public void useTractor() {
	    useEnergy(1);
	}
	
	/**
	 * Race is checked before the notes, so an Andromedan X-ship still gets 5 per box.
	 */
	public double getBatteryCapacityPer() {
	    if (ANDRO_RACE.equals(getRace())) {
	        return 5; 
	    }
	    if (isXShip()) {
	        return 3;
	    }
	    return 1;
	}

	public int getTurnStatus() {
	    return 2;
	}
	
    public String getOptionMounts() {
        return (String) getAttribute("option_mounts");
    }

    public void setOptionMounts(String opts) {
        setAttribute("option_mounts", opts);
    }

    public boolean getLibraryBased() {
        return libraryBased;
    }

    public void setLibraryBased(boolean lb) {
        libraryBased = lb;
    }

    public String getShipDefFilename() {
        return (String) getAttribute("shipDefFile");
    }

    /**
     * Storing refits runs processSSD at once, which rebuilds box status and expendables and
     * refills energy and battery.
     */
    public void setRefits(int[] points) {
        setAttribute("refits", points);
        processSSD();
    }

    public int[] getRefits() {
        return (int[]) getAttribute("refits");
    }
    
    /**
     * Uses the plugin directory and GUB's resource-loading setting with the three-argument
     * setShipDefFilename.
     */
    public void loadShipDefFilename(String filename) {
        setShipDefFilename(filename, getPluginDir(), GUB.loadFilesAsResource());
    }

    /**
     * Exact fractions that ShipAttrConvertor substitutes for movement costs written in rounded
     * form, so every such ship holds the same Double value.
     */
    public static final Double oneThird = new Double(.33333333333333333333);
    public static final Double twoThird = new Double(.66666666666666666667);

    public static final Double threeEighth = new Double(3.0/8.0);

    /**
     * Converts the text properties of a ship definition into typed attribute values during
     * transferPropsToAttrs. getAttrMap fans one property out to several attribute names, and
     * convertToAttr then converts each name on its own.
     */
    public static class ShipAttrConvertor extends SimpleDefinition.Convertor {
	   
	    /** some attributes need to be aliased to another attribute name. I.e.: crew_units will map to
	     * crew_units and replacement_crew. Once the attribute translate normally (via convertToAttr), the
	     * value will be replicated to the secondary attributes. This method signals to the translator
	     * what attributes needs to be mapped
	     * 
	     * @param attr attribute name
	     * @return array list containing the aliases attributes
	     */
	    public ArrayList getAttrMap(String attr) {
	        if ("crew_units".equals(attr)) {
	            ArrayList al = new ArrayList();
	            al.add("crew_units");
	            al.add("replacement_crew");
	            return al;
	        }
	        if ("boarding_parties".equals(attr)) {
	            ArrayList al = new ArrayList();
	            al.add("boarding_parties");
	            al.add("commandos");
	            al.add("heavy_weapons_squads");
	            return al;
	        }
	        if ("bpv".equals(attr)) {
	            ArrayList al = new ArrayList();
	            al.add("bpv");
	            al.add("epv");
	            return al;
	        }
	        return null;
	    }

	    /**
	     * Many counts are written as '+'-separated parts. Boarding text '10+2+1' gives
	     * boarding_parties 10, commandos 2 and heavy_weapons_squads 1, and crew text '30+5' gives
	     * crew_units 30 and replacement_crew 5. A part that is not present gives 0, and text that
	     * is not numeric makes Integer.valueOf throw NumberFormatException.
	     */
	    public Object convertToAttr(String attr, Object prop) {
	        if ("pa_panels".equals(attr)) {
	            return PaPanelUtil.createPanelGroups((String) prop);
	        }
	    	if ("crew_units".equals(attr)) {
	            String c = (String) prop;
	    		if (c.indexOf("+") >= 0) {
	    			c = c.substring(0, c.indexOf("+"));
	    		}
	        	return Integer.valueOf(c);
	        }
	    	if ("replacement_crew".equals(attr)) {
		    	String c = (String) prop;
		    	if (c.indexOf("+") >= 0) {
		    		c = c.substring(c.indexOf("+")+1);
		    	}
		    	else {
		    		c = "0";
		    	}
		    	
		    	return Integer.valueOf(c);
    		}
	    	if ("boarding_parties".equals(attr)) {
	            String c = (String) prop;
	    		if (c.indexOf("+") >= 0) {
	    			c = c.substring(0, c.indexOf("+"));
	    		}	    		
	        	return Integer.valueOf(c);
	    	}
	    	if ("marines".equals(attr)) {
	            String c = (String) prop;
	    		if (c.indexOf("+") >= 0) {
	    			c = c.substring(0, c.indexOf("+"));
	    		}	    		
	        	return Integer.valueOf(c);
	    	}
	    	if ("commandos".equals(attr)) {
		    	String c = (String) prop;
		    	if (c.indexOf("+") >= 0) {
		    		c = c.substring(c.indexOf("+")+1);
		    	}
		    	else {
		    		c = "0";
		    	}
		    	if (c.indexOf("+") >= 0) {
		    		c = c.substring(0, c.indexOf("+"));
		    	}
		    	
		    	return Integer.valueOf(c);
    		}
	    	if ("heavy_weapons_squads".equals(attr)) {
		    	String c = (String) prop;
		    	if (c.indexOf("+") >= 0) {
		    		c = c.substring(c.indexOf("+")+1);
		    	}
		    	else {
		    		c = "0";
		    	}
		    	if (c.indexOf("+") >= 0) {
		    		c = c.substring(c.indexOf("+")+1);
		    	}
		    	else {
		    		c = "0";
		    	}
		    	return Integer.valueOf(c);
    		}
	    
	    	// bpv, epv
	    	
	       	if ("epv".equals(attr)) {
	            // The text may hold two values split by '/' or ':'. epv takes the part before the
	            // separator and bpv the part after, so '120/135' gives epv 120 and bpv 135; a
	            // single value feeds both.
	            String v = (String) prop;
	            if (v.indexOf("/") >= 0) {
	                v = v.substring(0, v.indexOf("/"));
	            }
	            if (v.indexOf(":") >= 0) {
	                v = v.substring(0, v.indexOf(":"));
	            }
	            
	            return new Integer(ValueUtil.getIntValue(v));
	    	}

	    	if ("bpv".equals(attr)) {
	            String v = (String) prop;
	            if (v.indexOf("/") >= 0) {
	                v = v.substring(v.indexOf("/") + 1);
	            }
	            if (v.indexOf(":") >= 0) {
	                v = v.substring(v.indexOf(":") + 1);
	            }
	                        
	            return new Integer(ValueUtil.getIntValue(v));
	    	}

	    	if ("size_class".equals(attr)) {
				return Integer.valueOf((String) prop);
			}
	    	if ("dcr".equals(attr)) {
				return Integer.valueOf((String) prop);
			}
	
			// Rounded thirds and 0.38 become the exact constants: '0.33…' or '0.3' map to one
			// third, '0.66…' or '0.6' map to two thirds, and '0.38' maps to three eighths.
			// Everything else is parsed as written.
			if ("movement_cost".equals(attr)) {
	            String v = (String) prop;
				if (v.startsWith("0.33") ) {
					return oneThird;
				}
				if (v.equals("0.3")) {
					return oneThird;
				}
				if (v.equals("0.38")) {
					return threeEighth;
				}
				if (v.startsWith("0.66")) {
					return twoThird;
				}
				if (v.equals("0.6")) {
					return twoThird;
				}
				
				return Double.valueOf((String) prop);
			}
	
	    	if ("scaling".equals(attr)) {
				return Double.valueOf((String) prop);
			}
	
	    	if ("cloak_cost".equals(attr)) {
				return Double.valueOf((String) prop);
			}
	
	    	
	    	// Attributes not listed above keep the raw property object.
	    	return prop;
	    }	    
	}
	
   	/**
   	 * One shared, stateless instance serves every ship's definition transfer.
   	 */
   	protected static ShipAttrConvertor convertor = new ShipAttrConvertor();
    
    /**
     * Rebuilds everything derived from the SSD after each definition load or refit: status
     * entries, the damage dialog choice, expendable loads, het bonuses, starting battery and
     * energy, starting boarding parties and race settings. Running it again refills the racks and
     * resets energy to the full available amounts.
     */
    public void processSSD() {
        SSD ssd = getSSD();
        
        if (ssd == null) {
            return;
        }

        // Status entries come from the weapon boxes plus boxes of kinds 9, 8 and 7. If
        // getWeaponBoxes returns null, no status array is set at all, even when boxes of those
        // kinds exist.
        SSD.Box[] bb = ssd.getWeaponBoxes(false);
        
        if (bb != null) {
            ArrayList al = new ArrayList();
            System.out.println("weapon boxes = " + bb.length);
             
            for (int i = 0; i < bb.length; i++) {
                al.add(new SystemBoxStatus(bb[i].getX(), bb[i].getY(), bb[i].getKind(), bb[i].getFiringArc(), bb[i].getLabel()));            		
            }
            
        	bb = ssd.findBoxByKind(9, false);
        	if (bb != null) {
	            for (int i = 0; i < bb.length; i++) {
	                al.add(new SystemBoxStatus(bb[i].getX(), bb[i].getY(), bb[i].getKind(), bb[i].getFiringArc(), bb[i].getLabel()));            		
	            }
        	}
        	bb = ssd.findBoxByKind(8, false);
        	if (bb != null) {
	            for (int i = 0; i < bb.length; i++) {
	                al.add(new SystemBoxStatus(bb[i].getX(), bb[i].getY(), bb[i].getKind(), bb[i].getFiringArc(), bb[i].getLabel()));            		
	            }
        	}
        	bb = ssd.findBoxByKind(7, false);
        	if (bb != null) {
	            for (int i = 0; i < bb.length; i++) {
	                al.add(new SystemBoxStatus(bb[i].getX(), bb[i].getY(), bb[i].getKind(), bb[i].getFiringArc(), bb[i].getLabel()));            		
	            }
        	}
        	
            SystemBoxStatus[] sb = new SystemBoxStatus[al.size()];
            al.toArray(sb);
            setSystemBoxStatus(sb);
        }
        
        // The dialog choice, expendables and launcher states apply only to non-Andromedan ships;
        // Andromedans instead get a single default panel group when none is defined.
        if (!ANDRO_RACE.equals(getRace())) {
            // divider ends as the highest numeric designation among the armor boxes, with
            // non-numeric designations counting as 0; a maximum of exactly 8 selects the LMC
            // dialog.
            int divider = 0;
            
            bb = ssd.findBoxByHit(29, false);  // armor
            if (bb != null) {

                for (int i = 0; i < bb.length; i++) {
                    int num = 0;
                    
                    String designation = bb[i].getDesignation();
                    
                    try {
                        num = Integer.valueOf(designation).intValue();
                    }
                    catch (Throwable e) {
                                
                    }
                    
                    if (num > divider) {
                        divider = num;
                    }
                }
                if (divider == 8) {
                    // reinforcement dlg
                    setAttribute("DamageDlg", "gub.plugins.game.fc.LMCReinforcementDlg");               
                }
            }
            
            bb = ssd.findBoxByHit(30, false);  // Directional Armor
            if (bb != null) {
                // Any directional armor box whose numeric designation is positive and at least
                // divider switches the dialog again, overriding the LMC choice. With no armor
                // boxes divider stays 0, so any positively numbered directional box qualifies.
                int i = 0;
                for (; i < bb.length; i++) {

                    String designation = bb[i].getDesignation();
                    int num = 0;
                    try {
                        num = Integer.valueOf(designation).intValue();
                    }
                    catch (Throwable e) {
                        
                    }
                    
                    if (num >= divider && num > 0) {
                        break;
                    }
                   
                }

                if (i < bb.length) {
	                // dir armor
	                setAttribute("DamageDlg", "gub.plugins.game.fc.DirArmorReinforcementDlg");                
                }
            }
            
            // setupExpendables first builds new, empty racks and launchers, and the loops below
            // fill them.
            setupExpendables();
            
            // drones racks
            Vector droneRacks = getDroneRacks();
            
            // Kind 35 racks fill to the definition's container count with anti-drones. Kinds 14
            // and 61 get drones, with kind 61 limited to 2 drones plus 4 anti-drones. Racks of
            // other kinds stay empty, as do racks without a definition.
            for (int i = 0; i < droneRacks.size(); i++) {
                System.out.println("className = " + droneRacks.elementAt(i).getClass().getName());
                ExpendableBox box  = (ExpendableBox) droneRacks.elementAt(i);
                if (box.getBoxType() == 35) {
                    ExpendableBoxDef boxdef = ExpendableBoxDef.getDefinition(box.getBoxType());
                    
                    if (boxdef == null) continue;
                    
                    for (int y = 0; y < boxdef.getMaxNumOfContainers(); y++) {
                        box.addExpendable(FCPlugin.createDefaultAntiDrone());
                    }
                    
                    
                }
                else
                if (box.getBoxType() == 14 || box.getBoxType() == 61) {
                    ExpendableBoxDef boxdef = ExpendableBoxDef.getDefinition(box.getBoxType());

                    if (boxdef == null) continue;
                    
                	int maxNum = boxdef.getMaxNumOfContainers();
                	
                	if (box.getBoxType() == 61) {
                		maxNum = 2;
                	}
                	
                    for (int y = 0; y < maxNum; y++) {
                        box.addExpendable(Drone.drone);
                    }
                    
                    if (box.getBoxType() == 61) {
	                    for (int y = 0; y < 4; y++) {
	                        box.addExpendable(FCPlugin.createDefaultAntiDrone());
	                    }
                    }
                }
                
                setDroneRacks(droneRacks);
                
            }
                        
            // plasma racks
            Vector plasmaRacks = getPlasmaRacks();
            
            // Every plasma rack fills to its definition's container count with default rack
            // ammunition.
            for (int i = 0; i < plasmaRacks.size(); i++) {

                ExpendableBox box  = (ExpendableBox) plasmaRacks.elementAt(i);
                ExpendableBoxDef boxdef = ExpendableBoxDef.getDefinition(box.getBoxType());
                
                for (int y = 0; boxdef != null && y < boxdef.getMaxNumOfContainers(); y++) {
                    box.addExpendable(FCPlugin.createDefaultPlasmaRackAmmo());
                }
            }
            setPlasmaRacks(plasmaRacks);
            
            // plasma launchers
            Vector plasmaLaunchers = getPlasmaLaunchers();
            // Each launcher's status entry is found through its SSD box by type and designator and
            // is put into a starting state: Final Turn for kind 39 and 1st Turn otherwise.
            // Launchers without a box or a status entry are skipped.
            for (int i = 0; i < plasmaLaunchers.size(); i++) {
                PlasmaLauncher box  = (PlasmaLauncher) plasmaLaunchers.get(i);
                SSD.Box[] b = getSSD().findBoxByDesignation(box.getBoxType(), box.getDesignator());

                if (b == null || b.length == 0) {
                    continue;
                }

                SystemBoxStatus sbs = findSystemBoxStatus(b[0].getX(), b[0].getY());
                
                if (sbs != null) {
                    if (box.getBoxType() == 39) {
	                    sbs.setCurrentState("Final Turn");
                    }
                    else {
	                    sbs.setCurrentState("1st Turn");
                    }
                }
                
            }                    
            // Listeners are notified only when launchers exist, the only case in which states may
            // have changed above.
            if (plasmaLaunchers.size() > 0) {
            	fireSystemBoxStatusChange();
            }
        }
        else {
            // Andromedan
            if (getAttribute("pa_panels") == null) {
                PaPanelUtil.PanelGroup[] pgroups = new PaPanelUtil.PanelGroup[1];
                pgroups[0] = new PaPanelUtil.PanelGroup("All", "");
                
                setPanelGroups(pgroups);
            }
        }
            
        // X-ships get 3 het bonuses when nimble or Orion and 2 otherwise, and other nimble ships
        // get 2. All remaining ships keep the current value, which initAttributes sets to 1 unless
        // the definition supplies one.
        if (isXShip()) {
        	if (isNimble() || ORION_RACE.equals(getRace())) {
        		setNumOfHetBonuses(3);
        	}
        	else {
        		setNumOfHetBonuses(2);
        	}
        }
        else if (isNimble()) {
        	setNumOfHetBonuses(2);
        }
        
        // Battery and reactor start full: capacities are recomputed and then copied into the left
        // values, with warp energy not doubled.
        calcBatteryAvailable();
        setBatteryLeft(getBatteryAvailable());
        calcEnergyAvailable(false);
        setEnergyLeft(getEnergyAvailable());
        
        // getBoardParties reads the marines attribute, not boarding_parties, so the starting count
        // follows marines.
        setStartingBoardingParties(getBoardParties());
        if (DRAGON_RACE.equals(getRace())) {
            setAttribute("dac_file", "dragon_dac.table");
        }
        else if (ORION_RACE.equals(getRace())) {
            setEnergyDoublingAvailable(true);
        }
    }

	/**
	 * Scans the boxes from getWeaponBoxes(true) for any kind the state diagrams mark as multi-turn
	 * arming; with no SSD or no boxes the result is false.
	 */
	public boolean hasMultiTurnArmingWeapon() {
	    if (getSSD() == null) {
	        return false;
	    }
	    
		SSD.Box[] bb = getSSD().getWeaponBoxes(true);
		if (bb == null || bb.length == 0) {
			return false;
		}
		
		for (int i = 0; i < bb.length; i++) {
			if (WeaponStateDiagram.isMultiTurnArmingWeapon(bb[i].getKind())) {
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * Same scan, but it returns the matching boxes: null when there is no SSD or no weapon boxes,
	 * and an empty list when boxes exist and none match.
	 */
	public List getMultiTurnArmingWeapons() {
	    if (getSSD() == null) {
	        return null;
	    }
	    SSD.Box[] bb = getSSD().getWeaponBoxes(true);
	    if (bb == null || bb.length == 0) {
	    	return null;
	    }
	    
	    List al = new ArrayList();
	    
		for (int i = 0; i < bb.length; i++) {
			if (WeaponStateDiagram.isMultiTurnArmingWeapon(bb[i].getKind())) {
			    al.add(bb[i]);
			}
		}
		
		return al;
	}
	
	/** 
	 * @param designator designator of the drone rack to reload
	 */
	public void reloadDroneRack(String designator) {
        // Tops up only the first rack whose designator matches, then stores the racks and fires a
        // change. An unknown designator changes nothing and fires nothing.
        Vector droneRacks = getDroneRacks();
        
        for (int i = 0; i < droneRacks.size(); i++) {
	        
            ExpendableBox box  = (ExpendableBox) droneRacks.elementAt(i);
            
            if (box.getDesignator().equals(designator)) {
	            if (box.getBoxType() == 35) {
	                ExpendableBoxDef boxdef = ExpendableBoxDef.getDefinition(box.getBoxType());
	                
	                if (boxdef == null) continue;
	                
	                // Adds from the current count up to capacity, so a rack holding 2 of 4 gets 2
	                // more; what it already holds is not checked.
	                for (int y = box.getNumOfExpendables(); y < boxdef.getMaxNumOfContainers(); y++) {
	                    box.addExpendable(FCPlugin.createDefaultAntiDrone());
	                }
	            }
	            else
	            if (box.getBoxType() == 14) {
	                ExpendableBoxDef boxdef = ExpendableBoxDef.getDefinition(box.getBoxType());

	                if (boxdef == null) continue;
	                
	                for (int y = box.getNumOfExpendables(); y < boxdef.getMaxNumOfContainers(); y++) {
	                    box.addExpendable(Drone.drone);
	                }
	            }
	            else
	            if (box.getBoxType() == 61) {
	                ExpendableBoxDef boxdef = ExpendableBoxDef.getDefinition(box.getBoxType());

	                if (boxdef == null) continue;
	                
	            	// Kind 61 is topped up by content, counted with equals: drones up to 2 and
	            	// anti-drones up to 4. A rack with 1 drone and 3 anti-drones gains one of
	            	// each.
	            	int maxDrones = 2;
	            	int drones = 0;
	            	
	            	int maxItems = box.getNumOfExpendables();
	            	
	            	for (int y = 0; y < maxItems; y++) {
	           			if (box.getExpendable(y).equals(Drone.drone)) {
	           				drones++;
	           			}
	            	}

	            	for (int y = drones; y < maxDrones; y++) {
	            		box.addExpendable(Drone.drone);
	            	}
                    
                    maxItems = box.getNumOfExpendables();
                    int apds = 0;
                    ExpendableTypeDef etd = FCPlugin.createDefaultAntiDrone();
                    
	            	for (int y = 0; y < maxItems; y++) {
	           			if (box.getExpendable(y).equals(etd)) {
	           				apds++;
	           			}
	            	}
	                
	            	for (int y = apds; y < 4; y++) {
		                box.addExpendable(FCPlugin.createDefaultAntiDrone());
	            	}
	            }

                setDroneRacks(droneRacks);
                fireDroneRacksChange();
                return;
            }
        }
	}
    
    /**
     * Fleet scale is inferred from a definition filename that contains fleet.def; without a
     * filename the ship is standard scale.
     */
    public boolean isFleetScale() {
        String shipDefFile = (String) getAttribute("shipDefFile");
        
        if (shipDefFile == null) {
        	return false;
        }
        
        return shipDefFile.indexOf("fleet.def") >= 0;
    }

    /**
     * Loads the definition text from the plugin's library cache. The filename is stored before
     * loading; an IOException is printed and restores the previous name, and the previous SSD and
     * attributes remain.
     */
    public void setShipDefFilename(String s) {
        String previousFile = getShipDefFilename();

        // optimization
        if (s != null && s.equals(getShipDefFilename())) {
            return;
        }
        
        setAttribute("shipDefFile", s);
        
        System.out.println("setDef filename = " + s);
        
        LibraryFileCache cache = GUB.getGameLibraryCache(getPluginId());
        
        try {
            ShipDefinition def = new ShipDefinition(cache.get(s));
            
            
            def.setFilename(s);
            
            processShipDefinition(def);
        }
        catch (IOException e) {
            e.printStackTrace();
            setAttribute("shipDefFile", previousFile);
        }   
    }  
    
    /**
     * Same as the one-argument form, but it builds the definition from the plugin directory or
     * from resources instead of the cache, and it catches no exception.
     */
    public void setShipDefFilename(String s, String pluginDir, boolean loadResource) {

        // optimization
        if (s != null && s.equals(getShipDefFilename())) {
            return;
        }
        
        setAttribute("shipDefFile", s);
        
        Util.debug("setDef = " + s);
        
        // now load the DEF
        processShipDefinition(new ShipDefinition(s, pluginDir, loadResource));
    }

    /**
     * Replaces the SSD with the definition's and carries over the tournament flag of the SSD being
     * replaced, so an SSD must already be stored; initAttributes provides one. Properties then
     * become attributes through convertor, except the refit and image entries named by
     * getExcludedTransferAttrs.
     */
    protected void processShipDefinition(ShipDefinition def) {

        SSD ssd = def.getSSD();
        ssd.setTournamentShip(getSSD().getTournamentShip());
        setAttribute("SSD", ssd);
        
        if (def.getEncodedImage() != null) {
            ssd.setImageFileDefinition(def.getImageFileDefinition(getLibraryBased()));
        }
        
        def.transferPropsToAttrs(this, getExcludedTransferAttrs(), convertor);
        mscNotes = null;
        getReplacementCrewUnits(getIntAttribute("replacement_crew", getReplacementCrewUnits()));
        
        // set the number of hets left to the default number
        setNumOfHetBonusesLeft(getNumOfHetBonuses());

        if (ANDRO_RACE.equals(getRace())) {
            setAttribute("DamageDlg", "gub.plugins.game.fc.PanelReinforcementDlg");    
        }
        
        // Keeps the definition's bpv, ship type and epv in base_* attributes, apart from bpv, epv
        // and ship_type, which setters may later change.
        setAttribute("base_bpv", new Integer(getIntAttribute("bpv", 0)));
        setAttribute("base_ship_type", getAttribute("ship_type"));
        setAttribute("base_epv", new Integer(getIntAttribute("epv", 0)));
    	
    	// Size class 5 and X-ships get default drone speed 32. processSSD runs last because it
    	// reads race, notes and size from the attributes just transferred.
    	if (getSizeClass() == 5 || isXShip()) {
    		setDefaultDroneSpeed(32);
    	}
    	
    	processSSD();
    }

    
    
    
    /**
     * Rebuilds shuttle assignments, drone racks, plasma launchers and plasma racks from the SSD as
     * new, empty containers and drops any earlier loads; processSSD fills them afterwards. It
     * needs a stored SSD.
     */
    public void setupExpendables() {
        // shuttle box assignements
        Vector sv = new Vector();
        SSD ssd = getSSD();        
        
        SSD.Box[] bb = ssd.findBoxByType(10, true);
        
        if (bb != null) {
            for (int i = 0; i < bb.length; i++) {
                // Shuttle and fighter boxes are numbered from 1 within their own type, so 2
                // shuttle boxes and 3 fighter boxes give Shuttle 1 and 2 and Fighter 1 to 3.
                sv.addElement(new ShuttleBoxAssignment(i + 1, "Shuttle"));
            }
        }

        bb = ssd.findBoxByType(11, true);
        int numOfFighters = 0;
        if (bb != null) {
            numOfFighters = bb.length;
            for (int i = 0; i < bb.length; i++) {
                sv.addElement(new ShuttleBoxAssignment(i + 1, "Fighter"));
            }
        }
        
        // Deck crews are set to one per fighter box, replacing any earlier value.
        setAttribute("deck_crews", new Integer(numOfFighters));
        setAttribute("shuttle_assignments", sv);

        
        // drone racks
        
        Vector dv = new Vector();
        // Type 4 racks are added first, then type 3. Within type 3, the kinds other than 35 are
        // sorted and added first, and the kind 35 boxes are sorted separately and added after
        // them. Each group is sorted with ExpendableBox's comparator.
        int[] droneRackTypeIds = {4, 3};

        for (int j = 0; j < droneRackTypeIds.length; j++) {
            bb = ssd.findBoxByType(droneRackTypeIds[j], true);
            
	        if (bb != null) {
	            Vector v = new Vector();
	            
	            if (droneRackTypeIds[j] == 3) {
	                Vector c = new Vector();
		            
		            for (int i = 0; i < bb.length; i++) {
		                if (bb[i].getKind() == 35) {
		                    v.addElement(new ExpendableBox(bb[i].getKind(), bb[i].getDesignation()));
		                }
		                else {
		                    c.addElement(new ExpendableBox(bb[i].getKind(), bb[i].getDesignation()));
		                }
		            }
		            
		            SortUtil.bubbleSort(c, ExpendableBox.getComparator());
		            for (int i = 0; i < c.size(); i++) {
			            dv.addElement(c.elementAt(i));
		            }
	            }
	            else {
		            for (int i = 0; i < bb.length; i++) {
		                v.addElement(new ExpendableBox(bb[i].getKind(), bb[i].getDesignation()));
		            }
	            }
	            
	            SortUtil.bubbleSort(v, ExpendableBox.getComparator());
	            
	            for (int i = 0; i < v.size(); i++) {
		            dv.addElement(v.elementAt(i));
	            }
	        }            
        }
        
        
        dv.trimToSize();
        setDroneRacks(dv);
        

        bb = ssd.findBoxByType(2, true);
        Vector launchers = new Vector ();          
        
        // X-ships build every launcher with 2 for both count arguments, other ships with 1.
        int num = 1;
        if (isXShip()) {
        	num = 2;
        }
        
        if (bb != null) {
            System.out.println("Num Of Plasma Boxes = " + bb.length);
            for (int i = 0; i < bb.length; i++) {
                launchers.addElement(new PlasmaLauncher(bb[i].getKind(), bb[i].getDesignation(), num, num));
            }

        }
        
        SortUtil.bubbleSort(launchers, ExpendableBox.getComparator());                
        launchers.trimToSize();
        setPlasmaLaunchers(launchers);                

        Vector racks = new Vector ();          

        bb = ssd.findBoxByType(13, true);
        
        if (bb != null) {
            for (int i = 0; i < bb.length; i++) {
                racks.addElement(new ExpendableBox(bb[i].getKind(), bb[i].getDesignation()));
            }
        }
        SortUtil.bubbleSort(racks, ExpendableBox.getComparator());
        racks.trimToSize();
        setPlasmaRacks(racks);                
    }

    public void setImageDefFilename(ImageFileDefinition s) {
        setAttribute("imageDefFile", s);
    }

    public ImageFileDefinition getImageDefFilename() {
        return (ImageFileDefinition) getAttribute("imageDefFile");
    }
    
    public void setPotSsPrefix(String s) {
        setAttribute("pot_ss_prefix", s);
    }

    public String getPotSsPrefix() {
        return (String) getAttribute("pot_ss_prefix");
    }

    public void setPotId(String s) {
        setAttribute("pot_id", s);
    }

    public String getPotId() {
        return (String) getAttribute("pot_id");
    }

    public void setSsId(String s) {
        setAttribute("ss_id", s);
    }

    public String getSsId() {
        return (String) getAttribute("ss_id");
    }
    
    public void setTrackLocation(boolean b) {
        setAttribute("track_location", new Boolean(b));
    }

    public boolean getTrackLocation() {
        return ((Boolean) getAttribute("track_location")).booleanValue();
    }

    /**
     * Brings a tracking counter back in line with a saved location and returns the id to keep. A
     * null location sends an on-board counter to the discard pile. Otherwise an existing counter
     * is moved there and put on the board with movePieceTo if it is off it, and an unknown or
     * empty id makes the ship piece create a new counter with the given labels. That new id is
     * returned.
     */
    protected final String restoreTrackingPiece(String id, BoardLocation location,
                   String shortLabel, String longLabel) {
        // An empty id is treated as no id, so the method returns null when the location is null.
        if ("".equals(id)) {
            id = null;
        }
        
        System.out.println("restoreTrackingPiece: id = " + id + " loc=" + location + " type = " + shortLabel);
                      
        if (location == null) {
            if (id != null && getGameController() != null) {
	            GamePiece gp = getGameController().getGamePiece(id);
    	        if (gp != null && getGameController().isOnBoard(id)) {
        	        getGameController().movePieceToDiscardPile(gp);
            	}
            }
        }
        else {
            if (getGameController() != null) {
	            if (id != null) {

                    GamePiece pot = getGameController().getGamePiece(id);
                    if (pot == null) {
                        if (getGamePiece() != null) {
                            id = ((FCShipGamePiece) getGamePiece()).createCounter(id, shortLabel, longLabel);
                            pot = getGameController().getGamePiece(id);                    
                            pot.setBoardLocation(location);
                        	pot.calcPositionFromBoardLocation();
                        }
	                }
	                else {
	                    pot.setBoardLocation(location);
	                    if (!getGameController().isOnBoard(id)) {
	                        getGameController().movePieceTo(pot, 2);
	                    }
                    	pot.calcPositionFromBoardLocation();
	                }
            	}
	            else {
	                // id is missing
	                if (getGamePiece() != null) {
	                    id = ((FCShipGamePiece) getGamePiece()).createCounter("", shortLabel, longLabel);
                        GamePiece pot = getGameController().getGamePiece(id);                    
    	                pot.setBoardLocation(location);
                    	pot.calcPositionFromBoardLocation();
    	            }
	            }
            }
        }
        
        return id; 
    }

    /** override attributes getBoardLocationInfo and restoreBoardLocationInfo for ships */
    
    protected void restoreBoardLocationInfo(GamePieceAttributes.SavePositionInfo sp) {
        // Counters are restored only for single-piece changes, not group changes. sp must be an
        // FCSaveShipPositionInfo, as built by getBoardLocationInfo, or the cast throws.
        super.restoreBoardLocationInfo(sp);
        // now restore POT and SS locations
        
        if (!isGroupChange()) {
            FCSaveShipPositionInfo isp = (FCSaveShipPositionInfo) sp;
            
            BoardLocation location = isp.getSsLocation();
            String id = getSsId();
    
            // Only a non-null result replaces the stored id; the turn counter below follows the
            // same rule.
            id = restoreTrackingPiece(id, location, " Point of Slip", " POS");    
            if (id != null) {
                setSsId(id);
            }
            
            location = isp.getPotLocation();
            id = getPotId();
            
            id = restoreTrackingPiece(id, location, " Point of Turn", " POT");    
            if (id != null) {
                setPotId(id);
            }
        }    
    }
        
    /**
     * Captures the ship's location, facing and move count plus the board locations of its slip and
     * turn counters. A counter that is not on the board is saved as null, which
     * restoreTrackingPiece later treats as a discard.
     */
    public GamePieceAttributes.SavePositionInfo getBoardLocationInfo() {
        BoardLocation ss = null;
        BoardLocation pot = null;
        
        if (getSsId() != null && getGameController() != null) {
            GamePiece gp = getGameController().getGamePiece(getSsId());
            
            if (getGameController().isOnBoard(getSsId())) {
                ss = gp.getBoardLocation();
            }
        }
        if (getPotId() != null && getGameController() != null) {
            GamePiece gp = getGameController().getGamePiece(getPotId());

                        
            if (getGameController().isOnBoard(getPotId())) {
                pot = gp.getBoardLocation();
            }            
        }
        
        System.out.println("ssloc = " + ss + " turnLoc=" + pot);
        
        return new FCSaveShipPositionInfo(getBoardLocation(), getFacing(), getNumOfMoves(), ss, pot);        
    }
    
    /**
     * Position snapshot extended with the slip counter location (ssLoc) and the turn counter
     * location (turnLoc); either may be null.
     */
    public static class FCSaveShipPositionInfo extends FCMovingGamePieceAttributes.FCSavePositionInfo {
        static final long serialVersionUID = 3658839409470715583L;
        
        BoardLocation ssLoc;
        BoardLocation turnLoc;

        public FCSaveShipPositionInfo(BoardLocation location, int facing, int numOfMoves, 
                   BoardLocation ssLoc, BoardLocation turnLoc) {
            super(location, facing, numOfMoves);
            
            this.ssLoc = ssLoc;
            this.turnLoc = turnLoc;            
        }

        public BoardLocation getSsLocation() {
            return ssLoc;
        }

        public BoardLocation getPotLocation() {
            return turnLoc;
        }
    }   

    
    public SSD getSSD() {
        return (SSD) getAttribute("SSD");
    }
    
    /**
     * For each panel group, reads the panel for its designation from the SSD and writes its energy
     * back through setPanelEnergy. getPanelGroups returns an empty array rather than null, so with
     * no groups the loop does nothing.
     */
    public void updatePanelEnergyBoxes() {
        if (getPanelGroups() != null) {
            PaPanelUtil.PanelGroup[] pp = getPanelGroups();
                 
            for (int i = 0; i < pp.length; i++) {
                // now check the status of the panel
                PaPanelUtil.Panel panel = PaPanelUtil.getPanel(getSSD(), pp[i].getDesignation());
                PaPanelUtil.setPanelEnergy(getSSD(), pp[i].getDesignation(), panel, true);
           }
        }
    }

    /**
     * Keeps status entries in step with SSD box state. A box in state 2 marks its entry -1, and an
     * entry with negative status whose box has left state 2 goes back to status 0 and Empty. Every
     * state-2 box counts as a change, so listeners are notified whenever such a box exists.
     */
    public void updateSystemBoxStatus() {
        SystemBoxStatus[] gsbs = getSystemBoxStatus();
        SSD ssd = getSSD();
        boolean changed = false;
        
        if (ssd == null || gsbs == null) {
            return;
        }
                
        for (int i = 0; i < gsbs.length; i++) {
            SSD.Box box = ssd.findBoxByExactLocation(gsbs[i].getX(), gsbs[i].getY());
                                    
            if (box != null) {
                if (box.getState() == SSD.SSDBox_Destroyed) {
                    gsbs[i].setStatus((short) -1);
                    changed = true;
                } else {
                    // reset to empty
                    if (gsbs[i].getStatus() < 0 && box.getState() != SSD.SSDBox_Destroyed) {
                        gsbs[i].setStatus((short) 0);
                        gsbs[i].setCurrentState("Empty");
                        changed = true;
                    }
                }
            }                      
        }
        if (changed) {
            fireSystemBoxStatusChange();
        }
    }

    /** get the list of assignments of the shuttle and fighter boxes
     * 
     * @return a vector of ShuttleBoxAssignments
     */
    public Vector getShuttleBoxAssignments() {
        return (Vector) getAttribute("shuttle_assignments");
    }

    public void setShuttleBoxAssignments(Vector sb) {
        setAttribute("shuttle_assignments", sb);
    }

    public void fireShuttleBoxAssignmentChange() {
        firePieceChangeEvent("shuttle_assignments");
    }

    /**
     * Creates and stores an empty vector when the attribute is absent, so callers never get null.
     */
    public Vector getDroneStorage() {
        if (getAttribute("drone_storage") == null) {
            setDroneStorage(new Vector());
        }
        return (Vector) getAttribute("drone_storage");
    }

    public void setDroneStorage(Vector s) {
        setAttribute("drone_storage", s);
    }

    public void fireDroneStorageChange() {
        firePieceChangeEvent("drone_storage");
    }
    
    /**
     * Names skipped when definition properties are transferred; a new vector is built on every
     * call, so callers may modify it.
     */
    public Vector getExcludedTransferAttrs() {
        Vector v = new Vector();
        v.addElement("refit_name");
        v.addElement("refit_settings");
        v.addElement("ssd_image");
        v.addElement("text_based");
        return v;
    }

    public int getNumOfTBombs() {
		return getIntAttribute("num_of_tbombs", 0);
	}

	public void setNumOfTBombs(int value) {
	    setAttribute("num_of_tbombs", new Integer(value));
	}
	
    public int getNumOfFakeTBombs() {
		return getIntAttribute("num_of_fake_tbombs", 0);
	}

	public void setNumOfFakeTBombs(int value) {
	    setAttribute("num_of_fake_tbombs", new Integer(value));
	}

    public int getNumOfNSMs() {
		return getIntAttribute("num_of_nsms", 0);
	}

	public void setNumOfNSMs(int value) {
	    setAttribute("num_of_nsms", new Integer(value));
	}
	
    public int getCrewUnits() {
		return getIntAttribute("crew_units", 0);
	}

	public void setCrewUnits(int value) {
	    setAttribute("crew_units", new Integer(value));
	}

    public int getDeckCrews() {
		return getIntAttribute("deck_crews", 0);
	}

	public void setDeckCrews(int value) {
	    setAttribute("deck_crews", new Integer(value));
	}

    public int getReplacementCrewUnits() {
		return getIntAttribute("replacement_crew_units", 0);
	}

	public void getReplacementCrewUnits(int value) {
	    setAttribute("replacement_crew_units", new Integer(value));
	}

    public int getNumOfProbes() {
		return getIntAttribute("num_of_probes", 0);
	}

	public void setNumOfProbes(int value) {
	    setAttribute("num_of_probes", new Integer(value));
	}
	
    /**
     * Reads marines, not boarding_parties; the two attributes are kept apart.
     */
    public int getBoardParties() {
		return getIntAttribute("marines", 0);
	}

	public void setBoardParties(int value) {
	    setAttribute("marines", new Integer(value));
	}

    public int getStartingBoardingParties() {
		return getIntAttribute("starting_boarding_parties", 0);
	}

	public void setStartingBoardingParties(int value) {
	    setAttribute("starting_boarding_parties", new Integer(value));
	}
	
    public int getCommandos() {
        // Reads the attribute directly and treats an absent value as 0.
        Integer i = (Integer) getAttribute("commandos");
        if (i == null) {
            return 0;
        }
		return i.intValue();
	}

	public void setCommandos(int value) {
	    setAttribute("commandos", new Integer(value));
	}

    public int getHeavyWeaponsSquads() {
        Integer i = (Integer) getAttribute("heavy_weapons_squads");
        if (i == null) {
            return 0;
        }
		return i.intValue();
	}

	public void setHeavyWeaponsSquads(int value) {
	    setAttribute("heavy_weapons_squads", new Integer(value));
	}
	
    public int getNumOfHetBonuses() {
		return getIntAttribute("num_of_hets", 0);
	}

	public void setNumOfHetBonuses(int value) {
	    setAttribute("num_of_hets", new Integer(value));
	}
	
    public int getNumOfHetBonusesLeft() {
		return getIntAttribute("num_of_hets_left", 0);
	}

	public void setNumOfHetBonusesLeft(int value) {
	    setAttribute("num_of_hets_left", new Integer(value));
	}
	
    /**
     * breakdown is stored as 'n-6', and the number before the first '-' is returned, so '5-6'
     * gives 5. Null or unparsable text gives 6. setBreakdown always writes 6 as the second part.
     */
    public int getBreakdown() {
		String b = (String) getAttribute("breakdown");
		if (b == null) {
		    return 6;
		}
		
		Vector sv = StringSplitter.splitString(b, "-");
		
		try {
			return Integer.valueOf((String)sv.elementAt(0)).intValue();
	    }
        catch (Throwable e) {
            return 6;
        }
	}

	public void setBreakdown(int value) {
	    setAttribute("breakdown", value + "-6");
	}
	
    
	public String getBaseShipType() {
        return (String) getAttribute("base_ship_type");
    }
	
    public String getShipType() {
        return (String) getAttribute("ship_type");
    }

	public void setShipType(String s) {
	    setAttribute("ship_type", s);
	}
	

    public int getBPV() {
		return getIntAttribute("bpv", 0);
	}

    public int getBaseBPV() {
		return getIntAttribute("base_bpv", 0);
	}

	public void setBPV(int value) {
	    setAttribute("bpv", new Integer(value));
	}

    public int getEPV() {
		return getIntAttribute("epv", 0);
	}
    
    public int getBaseEPV() {
		return getIntAttribute("base_epv", 0);
	}

	public void setEPV(int value) {
	    setAttribute("epv", new Integer(value));
	}

    public void setPanelLevel(int value) {
		setAttribute("panel_level", new Integer(value));
	}
    
    public int getPanelLevel() {
		return getIntAttribute("panel_level", 0);
	}
    
    /**
     * Copies every group through cloneObject, so editing the result leaves the stored groups
     * unchanged; without pa_panels the result is an empty array.
     */
    public PaPanelUtil.PanelGroup[] getPanelGroupsCopy() {
        PaPanelUtil.PanelGroup[] pp = getPanelGroups();
        
        PaPanelUtil.PanelGroup[] result = new PaPanelUtil.PanelGroup[pp.length];
        for (int i = 0; i < pp.length; i++) {
            result[i] = (pp[i]).cloneObject();
        }
        
        return result;
    }

    /**
     * Never returns null; when pa_panels is absent a new empty array is returned and not stored.
     */
    public PaPanelUtil.PanelGroup[] getPanelGroups() {
        PaPanelUtil.PanelGroup[] pp = (PaPanelUtil.PanelGroup[]) getAttribute("pa_panels");
        
        if (pp == null) {
            pp = new PaPanelUtil.PanelGroup[0];
        }
        return pp;
    }

    public void setPanelGroups(PaPanelUtil.PanelGroup[] pp) {
	    setAttribute("pa_panels", pp);
	}
    
	/**
	 * True as soon as any drone rack, plasma launcher or plasma rack exists, whether or not it is
	 * loaded.
	 */
	public boolean hasSeekingWeapons() {
	    Vector v = getDroneRacks();
	    
	    if (v != null && v.size() > 0) {
	        return true;
	    }
	    
	    v = getPlasmaLaunchers();
	    
	    if (v != null && v.size() > 0) {
	        return true;
	    }
	    
	    v = getPlasmaRacks();

	    if (v != null && v.size() > 0) {
	        return true;
	    }
	    
	    return false;
	}
	
	/**
	 * Parses msc_notes once: a leading double-quote character is dropped, the text is split on
	 * commas and each piece is trimmed, so the text 'N, X' becomes N and X. When the notes are
	 * absent, an empty array is cached.
	 */
	public String[] getMscNotes() {
		if (mscNotes == null) {
			String note = getStringAttribute("msc_notes", null);
		    
			if (note == null) {
		        mscNotes = new String[0];
			}
			else {
			    if (note.startsWith("\"")) {
			        note = note.substring(1);
			    }
			    Vector list = StringSplitter.splitString(note, ",");
		        mscNotes = new String[list.size()];
		        list.copyInto(mscNotes);
		        
		        for (int i = 0; i < mscNotes.length; i++) {
		            mscNotes[i] = mscNotes[i].trim();
		        }
		    }        
		}

		return mscNotes;
	}
    
    /**
     * A ship is nimble when any note is exactly N; case and spacing matter only before the trim in
     * getMscNotes.
     */
    public boolean isNimble() {
	    String[] notes = getMscNotes();
	    
	    for (int i = 0; i < notes.length; i++) {
	        if ("N".equals(notes[i])) {
	            return true;
	        }
	    }
	    
	    return false;
	}	

	/**
	 * A ship counts as an X-ship when any note is exactly X. This affects battery capacity, het
	 * bonuses, drone speed and launcher counts.
	 */
	public boolean isXShip() {
	    String[] notes = getMscNotes();
	    
	    for (int i = 0; i < notes.length; i++) {
	        if ("X".equals(notes[i])) {
	            return true;
	        }
	    }
	    
	    return false;
	}
    
    /**
     * Strips the last two '|' fields before delegating: the final field is the pot/ss prefix and
     * the one before it the definition filename. 'base|ca.def|P' passes 'base' to the inherited
     * decode, then sets prefix P and loads ca.def. Without any '|' nothing is decoded and the
     * result is false. The definition loads even if the inherited decode returns false.
     */
    public boolean decode(String s, String delim) {
        if (s.indexOf("|") < 0) {
            return false;
        }
        
        String pot_ss_prefix = s.substring(s.lastIndexOf("|") + 1);
        
        s = s.substring(0, s.lastIndexOf("|"));

        String defFile = s.substring(s.lastIndexOf("|") + 1);
        
        s = s.substring(0, s.lastIndexOf("|"));
        
        boolean result = super.decode(s, delim);
        
        setPotSsPrefix(pot_ss_prefix);
        loadShipDefFilename(defFile);
        
        return result;
    }
}
