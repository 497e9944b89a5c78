/*
 * Models a shuttle or fighter counter whose settings live in an SFBShuttleGamePieceAttributes
 * object and whose weapons come from its FighterSSD. The launch unit id ties the piece to the ship
 * that launched it: setID claims a box in that ship's shuttle box assignments, land writes a box
 * back, and findRelatedCounter defers to the ship. Launch requests flow from the popup menu
 * through promptForLaunchExpendables to a dialog and launchExpendables, while getSystemBox and
 * markFired map an expendable box to its SystemBoxStatus entry. Blossoming a scatter pack creates
 * drone counters and sets the launchedDrones flag, which stops land from storing the drone load
 * back on the ship.
 */
package gub.plugins.game.sfb.gp;

import gub.GameController;
import gub.board.GameBoard;
import gub.gp.GamePiece;
import gub.gp.GamePieceAttributes;
import gub.gp.GamePieceInfo;
import gub.gp.GamePieceListInfo;
import gub.gp.GamePiecePopupMenu;
import gub.gp.GamePiecePromptDlg;
import gub.plugins.game.sfb.FighterSSD;
import gub.plugins.game.sfb.SFBGameBoard;
import gub.plugins.game.sfb.SFBGameBoardAttributes;
import gub.plugins.game.sfb.SFBPlugin;
import gub.plugins.game.sfb.SSD;
import gub.plugins.game.sfb.SystemBoxStatus;
import gub.plugins.game.sfb.expendable.ExpendableBox;
import gub.plugins.game.sfb.expendable.ExpendableType;
import gub.plugins.game.sfb.expendable.ExpendableTypeDef;
import gub.plugins.game.sfb.expendable.ShuttleBoxAssignment;
import gub.plugins.game.sfb.expendable.SpeedType;

import java.awt.Component;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Vector;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JSeparator;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

import pd.pfranz.ui.UIUtil;

public class SFBShuttleGamePiece extends SFBMovingGamePiece {
	/**
	 * Action commands shared by the menu constructor, which assigns them, and SetState, which
	 * finds the items again by these strings, so both sides must use the same constants.
	 */
	final static String BLOSSOM_SP = "BLOSSOM_SP";
	final static String LAND = "LAND_SHUTTLE";
	final static String CHANGE_DAMAGE_TAKEN = "CHANGE_DAMAGE_TAKEN";
	/** Holds the launch submenu while the popup menu fills it. */
	transient JMenu menu;

	public SFBShuttleGamePiece (String id, String imageName) {
		super(id, imageName);
	}
	public SFBShuttleGamePiece (GamePieceAttributes attribs) {
		super(attribs);
	}
	public SFBShuttleGamePiece () {
		super();
	}
	protected GamePieceAttributes createAttributes() {
		SFBShuttleGamePieceAttributes a;
		a = new SFBShuttleGamePieceAttributes(this);
		return a;
	}
    /**
     * After the id changes, claims the launching ship's box for this piece, but only if that ship
     * is an SFBShipGamePiece, a mission is set and the bay is at least 1.
     */
    public void setID(String id) {
        super.setID(id);
        SFBShuttleGamePieceAttributes a = (SFBShuttleGamePieceAttributes)attribs;
        if ((getLaunchUnitId() != null) && (getLaunchUnitId().length() > 0) && (getGameController() != null)) {
			GamePiece gp;
            gp = getGameController().getGamePiece(getLaunchUnitId());
            if (gp instanceof SFBShipGamePiece) {
				SFBShipGamePiece shipGamePiece = (SFBShipGamePiece)gp;
                Vector v = shipGamePiece.getShuttleBoxAssignments();
                String mission = getMission();
                // reset shuttle box on SSD
                if ((v != null) && (mission != null) && (getShuttleBay() > 0) ) {
                    ShuttleBoxAssignment sba;
                    // Bays are 1-based, so bay 2 reads element 1 of the assignment vector.
                    sba = (ShuttleBoxAssignment) v.elementAt(getShuttleBay() - 1);
                    // A box that already names a unit is left alone; only an unclaimed box takes
                    // this id, hands its load over as this piece's drone load and has its kind and
                    // mission blanked.
                    if (sba.getUnitId() == null) {
                        sba.setUnitId( id );
                        setDroneLoad( sba.getLoad() );
                        sba.setKind("");
                        sba.setMission("");
                        // Tells the ship that its assignments changed so its display picks up the
                        // new state.
                        shipGamePiece.fireShuttleBoxAssignmentChange();
                    }
                } 
            }
        }   
    }
    
    /**
     * Resolves an expendable box to its status entry in two steps: first the FighterSSD box with
     * the same kind and designator, then the status whose x and y match that box and whose
     * designation matches the designator; any miss returns null.
     */
    public SystemBoxStatus getSystemBox(ExpendableBox eb) {
		FighterSSD fssd;
		FighterSSD.Box [] b;
		FighterSSD.Box r;
		String findId;
		fssd = getFighterSSD();
		b = fssd.findBoxByKind(eb.getBoxType(), false);
		r = null;
		findId = null;
		if (b == null) {
			return null;
		}
		for (int i=0; i<b.length; i++) {
			String designation;
			designation = b[i].getDesignation();
			// A box with an empty designation only matches an expendable that also has an empty
			// designator; otherwise SSD.sameDesignator decides.
			if (SSD.isEmptyString(designation) ) {
				if (SSD.isEmptyString(eb.getDesignator())) {
					r = b[i];
					findId = eb.getDesignator();
					break;
				}
			} else if (SSD.sameDesignator(designation, eb.getDesignator())) {
				r = b[i];
				findId = eb.getDesignator();
				break;
			}
		}
		if (r == null) {
			return null;
		}

        SystemBoxStatus status[] = getSystemBoxStatus();
		if (status == null) {
			return null;
		}
		for (int i=0; i<status.length; i++) {
			if ((status[i].getX() == r.getX()) && (status[i].getY() == r.getY()) &&
				(SSD.sameDesignator(status[i].getDesignation(), findId))
			) {
				return(status[i]);	
				
			}
		
		}
        return null;
    }
	/**
	 * Stamps the status entries of the box that launched an expendable with the current turn and
	 * impulse, the box kind, a "Launch " mode and one more use.
	 */
	protected void markFired(ExpendableBox eb, ExpendableTypeDef etd) {
		FighterSSD fssd;
		FighterSSD.Box [] b;
		FighterSSD.Box r;
		fssd = getFighterSSD();
		b = fssd.findBoxByKind(eb.getBoxType(), false);
		r = null;
		if (b == null) {
			return;
		}
		for (int i=0; i<b.length; i++) {
			// Unlike getSystemBox, the designation here is matched with null checks and
			// String.equals, so a null designation only matches a null designator.
			if (b[i].getDesignation() == null) {
				if (eb.getDesignator() == null) {
					r = b[i];
					break;
				}
			} else if (b[i].getDesignation().equals(eb.getDesignator())) {
				r = b[i];
				break;
			}
		}
		if (r == null) {
			return;
		}

        SystemBoxStatus status[] = getSystemBoxStatus();
		if (status == null) {
			return;
		}
		boolean changed = false;
		for (int i=0; i<status.length; i++) {
			// Every status at the box's x and y is updated, without a designation check, and the
			// change event fires once after the loop if at least one matched.
			if ((status[i].getX() == r.getX()) && (status[i].getY() == r.getY()) ) {
				SFBGameBoardAttributes.TurnImpulse ti = 
					((SFBPlugin)getGamePlugin()).getCurrentTurnImpulse();
				status[i].setLastUsedImpulse(ti.impulse);
				status[i].setLastUsedTurn(ti.turn);
				status[i].setUsedAs(r.getKind());
				status[i].setLastUsedMode("Launch " + etd);
				status[i].incrementUse();
				changed = true;
			}
			
		}
		if (changed) {
			fireSystemBoxStatusChange();
		}
	}
	public String getShuttleType() {
		return ((SFBShuttleGamePieceAttributes)attribs).getShuttleType();
	}
	public void setShuttleType(String shuttleType) {
		((SFBShuttleGamePieceAttributes)attribs).setShuttleType(shuttleType);
	}
	public String getMission() {
		return  ((SFBShuttleGamePieceAttributes)attribs).getMission();
	}
	public void setMission(String mission) {
		((SFBShuttleGamePieceAttributes)attribs).setMission( mission) ;
	}
	public String getImpulseLaunched() {
		return  ((SFBShuttleGamePieceAttributes)attribs).getImpulseLaunched();
	}
	public void setImpulseLaunched(String impulse) {
		((SFBShuttleGamePieceAttributes)attribs).setImpulseLaunched(impulse);
	}
	public String getSpecialOrders() {
			return ((SFBShuttleGamePieceAttributes)attribs).getSpecialOrders();
	}
	public void setSpecialOrders( String oo) {
		((SFBShuttleGamePieceAttributes)attribs).setSpecialOrders(oo);
	}
	public String getTarget() {
		return  ((SFBShuttleGamePieceAttributes)attribs).getTarget();
	}
	public void setTarget(String target) {
		((SFBShuttleGamePieceAttributes)attribs).setTarget(target) ;
	}
	public String getLaunchUnitId() {
		return  ((SFBShuttleGamePieceAttributes)attribs).getLaunchUnitId();
	}
	public void setLaunchUnitId(String unitId) {
		((SFBShuttleGamePieceAttributes)attribs).setLaunchUnitId(unitId) ;
	}
	public int getDamageTaken() {
		return  ((SFBShuttleGamePieceAttributes)attribs).getDamageTaken();
	}
	public void setDamageTaken(int damageTaken) {
		((SFBShuttleGamePieceAttributes)attribs).setDamageTaken(damageTaken);
	}
	public Vector getDroneLoad() {
		return  ((SFBShuttleGamePieceAttributes)attribs).getDroneLoad();
	}
	public void setDroneLoad(Vector droneLoad) {
		((SFBShuttleGamePieceAttributes)attribs).setDroneLoad( droneLoad);
	}
	public void setShuttleBay(int shuttleBay) {
		((SFBShuttleGamePieceAttributes)attribs).setShuttleBay(shuttleBay);
	}
	public int getShuttleBay() {
		return  ((SFBShuttleGamePieceAttributes)attribs).getShuttleBay();
	}
	public void setFighterDefFilename(String fighterDefFilename) {
		((SFBShuttleGamePieceAttributes)attribs).setFighterDefFilename(fighterDefFilename);
	}
	public void setFighterDefFilename(String fighterDefFilename, String filedir, boolean followParentType ) {
		((SFBShuttleGamePieceAttributes)attribs).setFighterDefFilename(fighterDefFilename, 
				filedir, followParentType);
	}
	public String getFighterDefFilename() {
		return  ((SFBShuttleGamePieceAttributes)attribs).getFighterDefFilename();
	}
    public FighterSSD getFighterSSD() {
		return  ((SFBShuttleGamePieceAttributes)attribs).getFighterSSD();
    }
	public boolean getLaunchedDrones() {
		return  ((SFBShuttleGamePieceAttributes)attribs).getLaunchedDrones();
	}
	public void setLaunchedDrones(boolean launchedDrones) {
		((SFBShuttleGamePieceAttributes)attribs).setLaunchedDrones(launchedDrones);
	}
	/**
	 * Supplies the settings dialog shown for this piece type.
	 */
	protected GamePiecePromptDlg getPromptDlg(Frame frame, GameController controller) {
		return(new SFBShuttlePromptDlg(frame, "Shuttle/Fighter Settings",controller, this));
	}

	protected GamePiecePopupMenu createPopupMenu() {
		GamePiecePopupMenu p;
		p = new SFBShuttleGamePieceMenu(attribs);
		return p;
	}


	/**
	 * A piece held by a tractor never takes the straight-on-turn path; otherwise the base class
	 * decides.
	 */
	protected boolean goStraightOnTurn(int slashImpulse) {
		if (isTractorAttached()) {
			return false;
		}
		return (super.goStraightOnTurn(slashImpulse));
	}
    /**
     * find a counter that is related to this one;
     */
    public GamePieceInfo findRelatedCounter(String s) {
		GamePiece gp;

        // When the launching unit is a ship on the controller, lookups go through that ship, so
        // related counters resolve the same way as for the ship; otherwise the base search
        // applies.
        if ((getLaunchUnitId() != null) && (getLaunchUnitId().length() > 0) && (getGameController() != null)) {
            gp = getGameController().getGamePiece(getLaunchUnitId());
            if (gp instanceof SFBShipGamePiece) {
				return(((SFBShipGamePiece)gp).findRelatedCounter(s));
            }
        }
        return(super.findRelatedCounter(s));
    }
    
	/**
	 * Turns a click position on the counter into the weapon number of the FighterSSD box at
	 * exactly that location and fires that number as a string; a position with no box does
	 * nothing.
	 */
	public void fireAdd( int x, int y, String s) {
		// <x,y> relates to counter
		FighterSSD.Box b;
					
		b = getFighterSSD().findBoxByExactLocation(x, y);		// find box at x,y co-ord
		if (b != null) {
			fireAdd("" + b.getWeaponNum());
		}
	}
    /**
     * Returns the expendable type from the box definition of the first box of the given type whose
     * weapon number equals the numeric weapon string; null when there is no SSD, no weapon, no
     * such box or no definition.
     */
    public String getExpendableType( int boxType, String weapon){
        if ((getFighterSSD() == null) || (weapon == null)) {
            return null;
        }
		FighterSSD.Box boxes[];
		boxes = getFighterSSD().findBoxByType((short)boxType, true);
		if ((boxes == null) || (boxes.length == 0)) {
			return null;
		}
		// Integer.valueOf throws NumberFormatException for a non-numeric weapon string, and that
		// exception is not caught here.
		int wNum = Integer.valueOf(weapon).intValue();
		for (int i=0; i< boxes.length; i++ ) {
		    if (wNum == boxes[i].getWeaponNum()) {
		        SSD.BoxDefinition boxDef;
		        boxDef = SSD.getBoxDefinition(boxes[i].getKind());
		        if  (boxDef == null) {
		        	return null;
		        }
		        return boxDef.getExpendableType();
		    }
		}
		return null;
    }
    /**
     * return list of expendables that can be launched;
     */
    public String [] getKindOfExpendables() {
        // Labels are added in a fixed order and must be the same strings
        // promptForLaunchExpendables tests; with no FighterSSD every check is false and an empty
        // array comes back.
        ArrayList l = new ArrayList();
        if (isBoxTypeAvailable(3)) {
            l.add("Drone");
        }
        // Plasma is offered when either box type 2 or box type 16 is available.
        if (isBoxTypeAvailable(2) || isBoxTypeAvailable(16)) {
            l.add("Plasma");
        }
        if (isBoxTypeAvailable(13)) {
            l.add("Plasma Rack");
        }
        if (isBoxTypeAvailable(4)) {
            l.add("Missile");
        }
        if (isBoxTypeAvailable(15)) {
            l.add("Mass Driver");
        }
        
        String [] r = new String[l.size()];
        l.toArray(r);
        return r;
    }
    
	/**
		return true if the box type is available; i.e. meets restrictions;
	*/

	public boolean isBoxTypeAvailable(int boxType) {
		FighterSSD fssd;
		fssd = getFighterSSD();
		// Without a FighterSSD no box type counts as available.
		if (fssd == null) {
			return false;
		}
		return (fssd.isBoxTypeAvailable(boxType));
	}

	/**
	 * Creates one drone counter per target selection, placed on the shuttle's board location; a
	 * null selection or no controller creates nothing.
	 */
	protected void launchSP( ScatterPackTargetSelection tss[]) {
		// create new scatter pack drones..
        if ((tss == null) || (getGameController() == null) ){
            return;
        }
		SFBSeekingWeaponGamePiece sswgp;
		SpeedType st;
		ExpendableType et;
		// Speeds come from the "AlphaDrones" expendable type table, looked up by each selection's
		// speed type; when no entry is found the drone keeps the speed it was created with.
		et = ExpendableType.getType("AlphaDrones");
		for (int i=0; i<tss.length; i++) {
		        
			sswgp = (SFBSeekingWeaponGamePiece)createRelatedCounter(" Drone");
				
			sswgp.setLabel(tss[i].getName());
			sswgp.setFacing(tss[i].getNumFacing());
			sswgp.setStripeColor( getStripeColor());
			if (tss[i].getTarget() != null) {
				sswgp.setTarget(tss[i].getTarget().toString());
				sswgp.setTargetId(tss[i].getTarget().getId());
			}
			sswgp.setLaunchUnitId(getID());
			sswgp.setType(tss[i].getExpendableTypeDef().toString());
			sswgp.setTypeDefLine(tss[i].getExpendableTypeDef().createLine());
			sswgp.setUnitType("Drone");
			sswgp.setBoardLocation(getBoardLocation().x, getBoardLocation().y);
			st = et.getSpeedType(tss[i].getExpendableTypeDef().getSpeedType());
			if (st != null) {
				sswgp.setActualSpeed(st.getSpeed());
			}
			// Assumes the board is an SFBGameBoard; the impulse is stored as the user-facing
			// string.
			sswgp.setImpulseLaunched(((SFBGameBoard)getGameBoard()).getCurrentTurnImpulse().toUserString());
			
			getGameController().addPieceToBoard(sswgp);
		}
		// After the pack has blossomed the shuttle's own speed is set to 0.
		setActualSpeed(0);
	}		
	/**
	 * Only the local owner may blossom; a cancelled dialog returns false and changes nothing.
	 */
	public boolean blossomSP() {
		if (!isLocalOwner()) {
			JOptionPane.showMessageDialog( notifyParentComponent(), "Sorry only the owner can blossom ths scatter pack.");
			return false;
		}
		
		ScatterPackBlossomDlg sdlg = new ScatterPackBlossomDlg(
				notifyFrame(), getLabel(), getGameController(), getDroneLoad());
		if (sdlg.wasCancelled()) {
			return false;
		}
		launchSP(sdlg.getTargetSelection());
		// Setting this flag keeps land from writing the scatter-pack mission and load back onto
		// the ship's box.
		setLaunchedDrones(true);
		return true;
	}
	/**
	 * Asks the owner to pick a ship, books this piece into one of that ship's shuttle boxes and
	 * then moves the piece off the board through the controller; a ship with no assignment vector
	 * is not changed and the method still returns true.
	 */
	public boolean land() {
		if (!isLocalOwner()) {
			JOptionPane.showMessageDialog( notifyParentComponent(), "Sorry only the owner can land the shuttle.");
			return false;
		}
		Vector v = GamePieceListInfo.createGamePieceListInfo(
				getGameController().findGamePieceExistsByAttribute( "unit_type", "Ship", 2));
		GamePieceListInfo gpi[] = new GamePieceListInfo[v.size()];
		v.copyInto(gpi);
		if (gpi.length == 0) {
			JOptionPane.showMessageDialog( notifyParentComponent(), "Sorry there is no ship to land the shuttle on.");
			return false;
		}
		GamePieceListInfo selected = (GamePieceListInfo) 
			JOptionPane.showInputDialog( notifyParentComponent(), "Select Ship", "Land On...",
			JOptionPane.QUESTION_MESSAGE, null, gpi, gpi[0]);
		if (selected == null) {
			return false;
		}
		SFBShipGamePiece sgp = (SFBShipGamePiece)selected.getGamePiece();
		Vector sba = sgp.getShuttleBoxAssignments();
		if (sba != null) {
			// find an open slot to land on.. or return to same slot
			// that had the shuttle before it was launched..
			ShuttleBoxAssignment shuttleBox = null;
			int i=0;
			int open = -1;
			// When landing on the launching ship, the original bay is reused only if that box
			// still names this piece; for bay 3 that is element 2, and i is set so the later check
			// takes the reuse branch.
			if (sgp.getID().equals(getLaunchUnitId())) {
				// try and land on the box that it left from.
				shuttleBox = (ShuttleBoxAssignment) sba.elementAt(getShuttleBay() -1);
				if (getID().equals( shuttleBox.getUnitId())) {
					i = getShuttleBay() -1;
				} else {
					shuttleBox = null;
				}
			}
			if (shuttleBox == null) {
				// The scan ends with i equal to the box index when a box already names this piece,
				// or with i equal to the vector size when none does.
				for (i=0; i<sba.size(); i++) {
					shuttleBox = (ShuttleBoxAssignment) sba.elementAt(i);
					// open keeps the last index whose box has no unit id and an empty kind; for
					// three boxes where 0 and 2 have an empty kind and none names this piece, open
					// ends at 2 and i at 3, so box 2 is used.
					if ((shuttleBox.getUnitId() == null)
						&& ("".equals(shuttleBox.getKind()))) {
						open = i;
					}
					if (getID().equals( shuttleBox.getUnitId())) {
						break;
					}
				}
			}
			// i below the size means a box already tied to this piece was found and is refilled in
			// place.
			if (i < sba.size()) {
				shuttleBox.reset();
				shuttleBox.setKind(getShuttleType());
				// Only a scatter pack that has not blossomed carries its mission and drone load
				// back into the box.
				if ("Scatter Pack".equals(getMission()) && (!getLaunchedDrones())) {
					shuttleBox.setMission(getMission());
					shuttleBox.setLoad(getDroneLoad());
				}
				sgp.fireShuttleBoxAssignmentChange();	
			} else {
				// No box was found by the scan, so landing fails with a message and the piece
				// stays on the board.
				if (open < 0) {
					JOptionPane.showMessageDialog(notifyParentComponent(), "Sorry no room to land the shuttle.");
					return false;
				}
				shuttleBox = (ShuttleBoxAssignment) sba.elementAt(open);
				shuttleBox.reset();
				shuttleBox.setKind(getShuttleType());
				if ("Scatter Pack".equals(getMission()) && (!getLaunchedDrones())) {
					shuttleBox.setMission(getMission());
					shuttleBox.setLoad(getDroneLoad());
				}
				sgp.fireShuttleBoxAssignmentChange();  // update ship counter with SSD info
			
			}
			getGameController().movePieceTo(this, 1);
		} 
		return true;		
	}
	/**
	 * Owner-only prompt that replaces, rather than adds to, the damage total; a cancelled dialog
	 * or text that is not an integer leaves the value unchanged.
	 */
	public void changeDamageTaken() {
		String s;
		if (!isLocalOwner()) {
			JOptionPane.showMessageDialog( notifyParentComponent(), "Sorry only the owner can change the damage to this piece");
			return;
		}
		s = (String)JOptionPane.showInputDialog(notifyParentComponent(), 
			"Enter the total damage taken: ",
			"Damage Taken",
			JOptionPane.PLAIN_MESSAGE,
			null, null, "" + getDamageTaken());
		if (s == null) {
			return;
		}
		int i;
		try {
			i = Integer.valueOf(s).intValue();
		} catch (Throwable t) {
			return;
		}
		setDamageTaken(i);
	}
	/**
	 * Maps a menu label to the boxes shown in the dialog and the box type to launch from; a label
	 * that matches none of the five returns false without showing a dialog.
	 */
	public boolean promptForLaunchExpendables( String s) {

		int launchBoxType = -1;
		Vector boxes = null;
		
		// determine which box to display
		if (s.equals("Drone") ) {
			// Drone, Missile and Mass Driver all read from the drone racks and differ only in the
			// box type passed on.
			boxes = getDroneRacks();
			launchBoxType = 3;
		} else if (s.equals( "Missile")) {
			boxes = getDroneRacks();
			launchBoxType = 4;
		} else if (s.equals( "Mass Driver")) {
			boxes = getDroneRacks();
			launchBoxType = 15;
		} else if (s.equals( "Plasma")) {
			boxes = getPlasmaLaunchers();
			launchBoxType = 2;
		} else if (s.equals( "Plasma Rack")) {
			boxes = getPlasmaRacks();
			launchBoxType = 13;
		}
		if (launchBoxType != -1) {
				String ht;
				ht = "Launch " + s + "(s) - " + getLabel();
				LaunchSeekingWeaponDlg sdlg = new LaunchSeekingWeaponDlg(
					notifyFrame(), 
					ht,
					this,
					boxes, 
					launchBoxType
				);
				if (sdlg.wasCancelled()) {
					return false;
				}
				// The kind sent on differs from the label: Plasma Rack launches as Plasma and Mass
				// Driver as Drone, while the box type stays the one chosen above.
				String kind = s;
				if ("Plasma Rack".equals(kind)) {
					kind = "Plasma";
				} else if ("Mass Driver".equals(kind)) {
					kind = "Drone";	// launched together with regular drones
				}
				launchExpendables(sdlg.getTargetSelection(), kind, launchBoxType);
				return true;
	
		}
		return false;
	}
    


/**
 * Draws nothing when there is no Graphics or when the board's hide-shuttles flag is set; the board
 * is assumed to be an SFBGameBoard.
 */
public void renderComponent(Graphics g, int x, int y) {
    if (g == null) {
        return;
    }
    // hide shuttles if the flag is set
    GameBoard gb = getGameBoard();
    if (gb != null) {
        if (((SFBGameBoard)gb).isHideShuttles()) {
            return;
        }
    }
    super.renderComponent(g, x, y);
}
	    
	/**
	 * Popup menu that adds change damage, land and blossom items, plus a launch submenu for the
	 * local owner, on top of the moving-piece menu.
	 */
	public class SFBShuttleGamePieceMenu extends SFBMovingGamePiece.SFBMovingGamePieceMenu {
		JMenuItem changeDamage;
		JMenuItem blossom;
		JMenuItem land;
		JMenuItem launch;
		public SFBShuttleGamePieceMenu(GamePieceAttributes attribs)  {
			super (attribs);	
			JMenuItem mi;
			mi = new JMenuItem ("Change Damage Taken...");
			mi.addActionListener(this);
			mi.setActionCommand(CHANGE_DAMAGE_TAKEN);
			add(mi);
			changeDamage = mi;
			mi = new JMenuItem ("Land");
			mi.addActionListener(this);
			mi.setActionCommand(LAND);
			land = mi;
			// The separator goes in before the Land item, so it divides Change Damage Taken from
			// Land and Blossom.
			add(new JSeparator());
			add(mi);
			mi = new JMenuItem ("Blossom SP...");
			mi.addActionListener(this);
			mi.setActionCommand(BLOSSOM_SP);
			blossom = mi;
			add(mi);
			if (SFBShuttleGamePiece.this.isLocalOwner() && (SFBShuttleGamePiece.this.getFighterSSD() != null)) {
				// launch menus;

				FighterSSD fssd = SFBShuttleGamePiece.this.getFighterSSD();
				// The outer piece's menu field holds the launch submenu only while it is being
				// filled and is cleared again at the end of the block.
				SFBShuttleGamePiece.this.menu = new JMenu("Launch");
				launch = SFBShuttleGamePiece.this.menu;
				SFBShuttleGamePiece.this.menu.setActionCommand("LAUNCH");
				// The plasma entry here needs box type 2 or box type 16, as in
				// getKindOfExpendables.
				if (fssd.isBoxTypeAvailable(3)) {
					SFBShuttleGamePiece.this.menu.add(createLaunch("Drone", "(s)"));
				}
				if (fssd.isBoxTypeAvailable(2)
					|| fssd.isBoxTypeAvailable(16)) {
					SFBShuttleGamePiece.this.menu.add(createLaunch("Plasma", "(s)"));
				}
				if (fssd.isBoxTypeAvailable(13)) {
					SFBShuttleGamePiece.this.menu.add(createLaunch("Plasma Rack", "(s)"));
				}
				if (fssd.isBoxTypeAvailable(4)) {
					SFBShuttleGamePiece.this.menu.add(createLaunch("Missile", "(s)"));
				}
				if (fssd.isBoxTypeAvailable(15)) {
					SFBShuttleGamePiece.this.menu.add(createLaunch("Mass Driver", "(s)"));
				}
				// An empty launch submenu is not added, and launch is left null.
				if (SFBShuttleGamePiece.this.menu.getItemCount() > 0) {
					add(SFBShuttleGamePiece.this.menu);
				} else {
					launch = null;
				}
				SFBShuttleGamePiece.this.menu = null;
			}
		}
		/**
		 * The action command is "SFB_LAUNCH_" plus the bare label, and actionPerformed strips that
		 * prefix and passes the label to promptForLaunchExpendables, so labels must match its
		 * strings exactly.
		 */
		JMenuItem createLaunch(String s, String append) {
			JMenuItem mi;
			mi = new JMenuItem(s + append + "...");
			mi.addActionListener(this);
			mi.setActionCommand("SFB_LAUNCH_" + s);
			return(mi);
		}
		JMenuItem createLaunch(String s) {
			JMenuItem mi;
			mi = new JMenuItem(s + "...");
			mi.addActionListener(this);
			mi.setActionCommand("SFB_LAUNCH_" + s);
			return(mi);
		}
		JMenuItem createLaunchMultiple(String s) {
			JMenuItem mi;
			mi = new JMenuItem(s + "...");
			mi.addActionListener(this);
			// This command also starts with "SFB_LAUNCH_", so actionPerformed passes "MULTI" plus
			// the label on, and promptForLaunchExpendables matches that to none of its branches.
			mi.setActionCommand("SFB_LAUNCH_MULTI" + s);
			return(mi);
		}
		public MenuListener createMenuListener(JMenu m) {
			return new SetState(m, getGamePiece());			
		}
		/**
		 * Finds its items by action command among the menu's components, so it relies on the
		 * constants used when the items were created.
		 */
		public class SetState extends SFBMovingGamePieceMenu.SetState {
			JMenuItem changeDamage;
			JMenuItem blossom;
			JMenuItem land;
			public SetState(JMenu m, GamePiece gp) {
				super(m, gp);
				changeDamage = (JMenuItem)UIUtil.findActionItem(m.getMenuComponents(), CHANGE_DAMAGE_TAKEN);
				blossom = (JMenuItem)UIUtil.findActionItem(m.getMenuComponents(), BLOSSOM_SP);
				land = (JMenuItem)UIUtil.findActionItem(m.getMenuComponents(), LAND);
				
			}
			public void menuSelected(MenuEvent e){
				super.menuSelected(e);
				boolean enable;
				enable = SFBShuttleGamePieceMenu.this.getGamePiece().isLocalOwner();
				changeDamage.setEnabled(enable);
				land.setEnabled(enable);
				// Blossom is enabled only for the owner and only while the mission is exactly
				// "Scatter Pack".
				blossom.setEnabled(enable && "Scatter Pack".equals(SFBShuttleGamePiece.this.getMission()));
			}
		}
		/**
		 * Applies the same enabling rules as SetState, here for the popup form of the menu, after
		 * the base class has shown it.
		 */
		public void show(Component c, int x, int y) {
			// override menu/button enabling

			super.show(c, x, y);
			boolean enable;
			enable = getGamePiece().isLocalOwner();
			blossom.setEnabled(enable && "Scatter Pack".equals(SFBShuttleGamePiece.this.getMission()));
			changeDamage.setEnabled(enable);
			land.setEnabled(enable);
		}
		public void actionPerformed(ActionEvent e) {
			super.actionPerformed(e);
			// The base class handles its own commands first, and any command starting with
			// "SFB_LAUNCH_" goes to the launch prompt with the prefix removed.
			if (e.getActionCommand().startsWith("SFB_LAUNCH_")) {
				String s = e.getActionCommand().substring("SFB_LAUNCH_".length());
				promptForLaunchExpendables(s);
			} else if (e.getActionCommand().equals(LAND)) {
				land();
			} else if (e.getActionCommand().equals(BLOSSOM_SP)) {
				blossomSP();
			} else if (e.getActionCommand().equals(CHANGE_DAMAGE_TAKEN)) {
				changeDamageTaken();
			} 
		}
	}
}
