/*
 * Represents a ship counter on the game board, adding ship behaviour on top of the moving-piece
 * base. Nearly all ship state lives in FCShipGamePieceAttributes, including the SSD, energy,
 * cloak, BPV, boarding parties and undo damage. Most methods here cast attribs to that type and
 * delegate to it, so attribs must always be that type, which createAttributes supplies. The logic
 * kept here covers launching shuttles and fighters from library or related counter definitions,
 * and placing Point of Slip and Point of Turn markers that follow the ship when location tracking
 * is on. It also marks launcher boxes as used, undoes recorded damage, and builds a popup menu
 * whose tractor and panel entries are enabled only for the local owner.
 */
package gub.plugins.game.fc.gp;

import gub.GameController;
import gub.board.GameBoard;
import gub.gp.FacingGamePiece;
import gub.gp.GamePiece;
import gub.gp.GamePieceAttributes;
import gub.gp.GamePiecePopupMenu;
import gub.gp.GamePiecePromptDlg;
import gub.plugins.game.GamePlugin;
import gub.plugins.game.fc.FCGameBoard;
import gub.plugins.game.fc.FCGameBoardAttributes;
import gub.plugins.game.fc.FCGamePanel;
import gub.plugins.game.fc.FCPlugin;
import gub.plugins.game.fc.PanelManagementDlg;
import gub.plugins.game.fc.SSD;
import gub.plugins.game.fc.SystemBoxStatus;
import gub.plugins.game.fc.expendable.ExpendableBox;
import gub.plugins.game.fc.expendable.ExpendableTypeDef;
import gub.plugins.game.fc.ui.MultiTargetSelection;

import java.awt.Component;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

import pd.pfranz.map.BoardLocation;
import pd.pfranz.ui.UIUtil;
import pd.pfranz.util.StringSplitter;

public class FCShipGamePiece extends FCMovingGamePiece
{
    /**
     * Suffix appended to the ship's label to name its Point of Slip marker; a ship labelled "Ship
     * A" gets a marker labelled "Ship A POS". The leading space is part of the value.
     */
    public static final String	SS_NAME   = " POS";

    public static final String	POT_NAME  = " POT";

    /**
     * Appended to the POT/SS prefix to form the piece definition name looked up in
     * createRelatedCounter, so the leading space separates the two; prefix "P" becomes "P Point of
     * Slip".
     */
    public static final String	SS_TYPE_NAME  = " Point of Slip";

    public static final String	POT_TYPE_NAME = " Point of Turn";

    /**
     * Action commands compared in the popup menu's actionPerformed.
     */
    public static final String	MANAGE_PANELS = "MANAGE_PANELS";

    public static final String	ATTACH_TRACTOR = "ATTACH_TRACTOR";
    public static final String	RELEASE_TRACTOR = "RELEASE_TRACTOR";

    /**
     * Category names passed to the library lookup in getFighterTypes; SHUTTLE is also the unit
     * type stamped on pieces made by launchShuttle.
     */
    public static final String SHUTTLE = "Shuttle";
    public static final String FIGHTER = "Fighter";

    /**
     * attribs is cast to FCShipGamePieceAttributes here and throughout the class; createAttributes
     * in this class returns that type.
     */
    public FCShipGamePiece(String pieceName, String type, String shipDefFilename)
    {
	super(pieceName, type);
        ((FCShipGamePieceAttributes)attribs).setShipDefFilename(shipDefFilename);
    }

    public FCShipGamePiece(GamePieceAttributes newAttribs)
    {
	super(newAttribs);
    }

    public FCShipGamePiece()
    {
	super();
    }

    /**
     * Handles the double click action on the GamePiece.
     */
    public void doubleClickAction()
    {
	// display the unit on double click
	FCGamePanel gamePanel = (FCGamePanel) getGameFrame().getGamePanel();
	// Opens the unit view for this piece's attributes; the game panel is cast to FCGamePanel, so
	// this needs the FC game frame.
	gamePanel.showUnit(getAttributeObject());
    }
    
    /**
     * Helper to "instantiate" the expendable boxes 
     * (drones, plasmas, fighters, ...) before the first use.
     */
    public void setupExpendables()
    {
        ((FCShipGamePieceAttributes)attribs).setupExpendables();
    }
    
    public String getSinglePieceToolTipText()
    {
        StringBuffer sb = new StringBuffer();
        // Wrapped in html and body tags so the Swing tooltip renders the bold labels and the line
        // break.
        sb.append("<html><body>");
        sb.append("<b>Unit Name: </b>");
        sb.append(getLabel());
        sb.append("<br>");
        sb.append("<b>Speed: </b>" + getCurrentSpeed());
        sb.append("</body></html>");
        return sb.toString();
    }

    public String getMultiPieceToolTipTextLine()
    {
        // Returns a one-line fragment without html tags, unlike getSinglePieceToolTipText, and
        // adds the facing as well as the speed.
        StringBuffer sb = new StringBuffer();
        sb.append("<b>Unit Name: </b>");
        sb.append(getLabel());
        sb.append(" <b>Facing: </b>");
        sb.append(getCurrentFacingString());
        sb.append(" <b>Speed: </b>");
        sb.append(getCurrentSpeed());
        return sb.toString();
    }

	public boolean isGuarded(int impulse, int plane)
	{
		return ((FCShipGamePieceAttributes)attribs).isGuarded(impulse, plane);
	}

	public int getTurnStatus()
	{
		return ((FCShipGamePieceAttributes)attribs).getTurnStatus();
	}

	public int getNumberOfImpulsesCloaked()
	{
		return ((FCShipGamePieceAttributes)attribs).getNumberOfImpulsesCloaked();
	}

	public void setNumberOfImpulsesCloaked(int i)
	{
            ((FCShipGamePieceAttributes)attribs).setNumberOfImpulsesCloaked(i);
	}

	public boolean isPreviouslyCloaked()
	{
		return ((FCShipGamePieceAttributes)attribs).isPreviouslyCloaked();
	}

	public void setPreviouslyCloaked(boolean b)
	{
	    ((FCShipGamePieceAttributes)attribs).setPreviouslyCloaked(b);
	}

	public boolean isCloaked()
	{
            return ((FCShipGamePieceAttributes)attribs).isCloaked();
	}

	public void setCloaked(boolean b)
	{
	    ((FCShipGamePieceAttributes)attribs).setCloaked(b);
	}

	public double getCloakCost()
	{
		return ((FCShipGamePieceAttributes)attribs).getCloakCost();
	}


	public void payForStartingCloak()
	{
		((FCShipGamePieceAttributes)attribs).payForStartingCloak();
	}

	public void payForCloak()
	{
		((FCShipGamePieceAttributes)attribs).payForCloak();
	}

	public String getRelatedCounterPrefix()
	{
	    
		// Falls back to the race when the prefix is empty; a null prefix does not match "" and is
		// returned as is.
		if("".equals(getPotSsPrefix())) {
		    return getRace();
		} else {
		    return getPotSsPrefix();
		}
	}

	public SSD getSSD()
	{
            return ((FCShipGamePieceAttributes)attribs).getSSD();
	}

	public String getPotSsPrefix()
	{
            return ((FCShipGamePieceAttributes)attribs).getPotSsPrefix();
	}

	/** Get the designations of all boxes of the selected type.
	 * Returns null if there are no such boxes.
	 */
	public Vector getDesignators(int boxType)
	{
		// Returns null rather than an empty Vector both when there is no SSD and when no box of
		// the type exists, so callers must check for null.
		if (getSSD() == null) return null;
		// The second argument to findBoxByType is false only for box type 2 and true for every
		// other type.
		SSD.Box[] box = getSSD().findBoxByType(boxType,boxType != 2);
		if (box == null || box.length == 0) return null;

		Vector designations = new Vector();
		// Boxes without a designation are skipped and repeats are kept once in first-seen order;
		// designations A, B, A, null give [A, B].
		for (int i = 0; i < box.length; i++) {
			if (box[i].getDesignation() == null) continue;
			if (designations.contains(box[i].getDesignation())) continue;
			designations.addElement(box[i].getDesignation());
		}
		return designations;
	}

	/**
	 * Records a launch on the SSD box that feeds the given expendable box. That SSD box is found
	 * by kind and designator, where a null designator on both sides counts as a match, and the
	 * first match wins. Every status box at the same x and y as that SSD box is stamped with the
	 * current turn and impulse, the box kind, a "Launch" mode and one more use. The method returns
	 * without change if any lookup fails.
	 */
	protected void markFired(ExpendableBox eb, ExpendableTypeDef etd)
	{
		SSD.Box[] box;
		SSD.Box targetBox = null;

		box = getSSD().findBoxByKind(eb.getBoxType(),false);
		if (box == null) return;
		// find the box matching the requested designator
		for (int i = 0; i < box.length; i++) {
			if (box[i].getDesignation() == null) {
				if (eb.getDesignator() == null) {
					targetBox = box[i];
					break;
				}
			} else if (box[i].getDesignation().equals(eb.getDesignator())) {
				targetBox = box[i];
				break;
			}
		}
		if (targetBox == null) return;

		SystemBoxStatus[] statusBoxes = getSystemBoxStatus();
		if (statusBoxes == null) return;

		boolean modified = false;

		for (int i = 0; i < statusBoxes.length; i++) {
			if (statusBoxes[i].getX() == targetBox.getX() && statusBoxes[i].getY() == targetBox.getY())
			{
				// Turn and impulse are read from the plugin afresh for each matching status box.
				FCGameBoardAttributes.TurnImpulse turnImpulse = ((FCPlugin)getGamePlugin()).getCurrentTurnImpulse();
				statusBoxes[i].setLastUsedImpulse(turnImpulse.impulse);
				statusBoxes[i].setLastUsedTurn(turnImpulse.turn);
				statusBoxes[i].setUsedAs(targetBox.getKind());
				if (etd != null) {
					// An etd whose toString is "Type-I" gives the mode "Launch Type-I"; with no
					// type definition the mode is just "Launch".
					statusBoxes[i].setLastUsedMode("Launch " + etd.toString());
				} else {
					statusBoxes[i].setLastUsedMode("Launch");
				}
				statusBoxes[i].incrementUse();
				modified = true;
			}
		}
		// The change event fires once after the loop, and only if at least one status box matched,
		// so listeners hear nothing for a no-op.
		if (modified) fireSystemBoxStatusChange();
	}


	/**
	 * Finds the expendable box with the given designator in the list for the box type and returns
	 * what it can launch. Types 3 and 4 search drone racks, 2 plasma launchers and 13 plasma
	 * racks. Any other type, an empty or null list, or no designator match yields null.
	 * designation must be non-null whenever the list has entries, because equals is called on it.
	 */
	public Vector getExpendableTypeDef(int expendableBoxType, String designation)
	{
		switch (expendableBoxType)
		{
			// drone racks
			case 3:
			case 4:
			{
				Vector v = getDroneRacks();
				if (v == null || v.size() == 0) return null;
				for (int i = 0; i < v.size(); i++) {
					ExpendableBox eb = (ExpendableBox)v.elementAt(i);
					// The first box with an equal designator wins; later boxes with the same
					// designator are never checked.
					if (designation.equals(eb.getDesignator())) {
						return eb.getAvailableToLaunch();
					}
				}
			} break;

			// plasma launchers
			case 2:
			{
				Vector v = getPlasmaLaunchers();
				if (v == null || v.size() == 0) return null;
				for (int i = 0; i < v.size(); i++) {
					ExpendableBox eb = (ExpendableBox)v.elementAt(i);
					if (designation.equals(eb.getDesignator())) {
						return eb.getAvailableToLaunch();
					}
				}
			} break;

			// plasma racks
			case 13:
			{
				Vector v = getPlasmaRacks();
				if (v == null || v.size() == 0) return null;
				for (int i = 0; i < v.size(); i++) {
					ExpendableBox eb = (ExpendableBox) v.elementAt(i);
					if (designation.equals(eb.getDesignator())) {
						return eb.getAvailableToLaunch();
					}
				}
			} break;
		}
		return null;
	}

	/**
	 * Maps a designator to the expendable type string of its box definition. It finds the first
	 * box of the given type whose designation equals designator, then looks up the box definition
	 * by that box's kind. It returns null when there is no SSD, no designator, no matching box or
	 * no definition.
	 */
	public String getExpendableType(int expendableBoxType, String designator)
	{
		if (getSSD() == null || designator == null) return null;

		SSD.Box[] b = getSSD().findBoxByType(expendableBoxType,false);
		if (b == null || b.length == 0) return null;

		for (int i = 0; i < b.length; i++) {
			if (designator.equals(b[i].getDesignation())) {
				SSD.BoxDefinition bd = SSD.getBoxDefinition(b[i].getKind());
				if (bd == null) return null;
				return bd.getExpendableType();
			}
		}
		return null;
	}

	/**
	 * @return Returns the shuttleBoxAssignments.
	 */
	public Vector getShuttleBoxAssignments()
	{
            return ((FCShipGamePieceAttributes)attribs).getShuttleBoxAssignments();
	}

	public void setShuttleBoxAssignments(Vector shuttleBoxAssignments)
	{
            ((FCShipGamePieceAttributes)attribs).setShuttleBoxAssignments(shuttleBoxAssignments);
	}

	public void fireShuttleBoxAssignmentChange()
	{
	    ((FCShipGamePieceAttributes)attribs).fireShuttleBoxAssignmentChange();
	}

	/**
	 * @return Returns the droneStorage.
	 */
	public Vector getDroneStorage()
	{
	    return ((FCShipGamePieceAttributes)attribs).getDroneStorage();
	}

	public void setDroneStorage(Vector droneStorage)
	{
	    ((FCShipGamePieceAttributes)attribs).setDroneStorage(droneStorage);
	}

	public boolean isTransporterAllocated()
	{
		return ((FCShipGamePieceAttributes)attribs).isTransporterAllocated();
	}

	public void setTransporterAllocated(boolean b)
	{
	    ((FCShipGamePieceAttributes)attribs).setTransporterAllocated(b);
	}

	public void useTransporter()
	{
	    ((FCShipGamePieceAttributes)attribs).useTransporter();
	}

	public void useTractor()
	{
		((FCShipGamePieceAttributes)attribs).useTractor();
	}

	public boolean isAssignGuardLocked()
	{
		return ((FCShipGamePieceAttributes)attribs).isAssignGuardLocked();
	}

	public void setAssignGuardLocked(boolean b)
	{
		((FCShipGamePieceAttributes)attribs).setAssignGuardLocked(b);
	}

	public int getDamageControlRating()
	{
		return ((FCShipGamePieceAttributes)attribs).getDamageControlRating();
	}

	public String getTurnMode()
	{
		return ((FCShipGamePieceAttributes)attribs).getTurnMode();
	}

	/**
	 * The popup menu is an inner-class instance, so its handlers reach this piece through
	 * FCShipGamePiece.this.
	 */
	protected GamePiecePopupMenu createPopupMenu()
	{
		return new FCShipGamePieceMenu(attribs);
	}

	protected GamePieceAttributes createAttributes()
	{
		return new FCShipGamePieceAttributes(this);
	}

	protected GamePiecePromptDlg getPromptDlg(Frame gameFrame, GameController gameController)
	{
		return new FCShipPromptDlg(gameFrame, "Ship", gameController, this);
	}

	public String getShipDefFilename()
	{
		return ((FCShipGamePieceAttributes)attribs).getShipDefFilename();
	}

	public void setShipDefFilename(String shipDefFilename)
	{
		((FCShipGamePieceAttributes)attribs).setShipDefFilename(shipDefFilename);
	}

	public void setShipDefFilename(String shipDefFilename, String stat, boolean override) {
		((FCShipGamePieceAttributes)attribs).setShipDefFilename(shipDefFilename,stat,override);
	}
	/**
	 * Sets the refits of this ship.
	 *
	 * @param r the refits
	 */
	public void setRefits(int r[])
	{
		((FCShipGamePieceAttributes)attribs).setRefits(r);
	}

	public int[] getRefits()
	{
		return ((FCShipGamePieceAttributes)attribs).getRefits();
	}

	public void processSSD()
	{
		((FCShipGamePieceAttributes)attribs).processSSD();
	}

	public void setTrackLocation(boolean b)
	{
	    ((FCShipGamePieceAttributes)attribs).setTrackLocation(b);
	}

	public boolean getTrackLocation()
	{
	    return ((FCShipGamePieceAttributes)attribs).getTrackLocation();
	}

	public String getOptionMounts()
	{
	    return ((FCShipGamePieceAttributes)attribs).getOptionMounts();
	}

	public void setOptionMounts(String optionMounts)
	{
	    ((FCShipGamePieceAttributes)attribs).setOptionMounts(optionMounts);
	}

	public Vector getAttachedPriority()
	{
		return ((FCShipGamePieceAttributes)attribs).getAttachedPriority();
	}

	public Vector getAttached()
	{
		return ((FCShipGamePieceAttributes)attribs).getAttached();
	}

	public void setAttached(Vector attached)
	{
		((FCShipGamePieceAttributes)attribs).setAttached(attached);
	}

	/**
	 * @return Returns the undoDamageCount.
	 */
	public int getUndoDamageCount()
	{
            return ((FCShipGamePieceAttributes)attribs).getUndoDamageCount();
	}

	public StringBuffer getUndoDamage()
	{
            return ((FCShipGamePieceAttributes)attribs).getUndoDamage();
	}

	public void setUndoDamage(StringBuffer s)
	{
            ((FCShipGamePieceAttributes)attribs).setUndoDamage(s);
	}

	/**
	 * @return Returns the baseBPV.
	 */
	public int getBaseBPV()
	{
            return ((FCShipGamePieceAttributes)attribs).getBaseBPV();
	}

	/**
	 * @return Returns the bPV.
	 */
	public int getBPV()
	{
	    return ((FCShipGamePieceAttributes)attribs).getBPV();
	}

	
	public void setBPV(int bpv)
	{
           ((FCShipGamePieceAttributes)attribs).setBPV(bpv);
	}

	/**
	 * @return Returns the baseEPV.
	 */
	public int getBaseEPV()
	{
            return ((FCShipGamePieceAttributes)attribs).getBaseEPV();
	}

	/**
	 * @return Returns the ePV.
	 */
	public int getEPV()
	{
            return ((FCShipGamePieceAttributes)attribs).getEPV();
	}

	/**
	 * @param epv The ePV to set.
	 */
	public void setEPV(int epv)
	{
            ((FCShipGamePieceAttributes)attribs).setEPV(epv);
	}

	/**
	 * @return Returns the baseShipType.
	 */
	public String getBaseShipType()
	{
            return ((FCShipGamePieceAttributes)attribs).getBaseShipType();
	}

    public String getShipType()
	{
	    return ((FCShipGamePieceAttributes)attribs).getShipType();
	}

    public void setShipType(String st)
    {
            ((FCShipGamePieceAttributes)attribs).setShipType(st);
    }

    public void slipLeft(int speed)
	{
		getBoardLocation();

		super.slipLeft(speed);
	}

	public void slipRight(int speed)
	{
		getBoardLocation();

		super.slipRight(speed);
	}

	public void turnRight(int newDirection)
	{
		getBoardLocation();

		super.turnRight(newDirection);
	}

	public void turnLeft(int newDirection)
	{
		getBoardLocation();

		super.turnLeft(newDirection);
	}

	/**
	 * A slip repositions the POS marker and a turn repositions the POT marker, at the given
	 * location or, when it is null, at the ship's current location.
	 */
	public void notifySlip(BoardLocation bl)
	{
		moveSlipCounter(bl);
	}

	public void notifyTurn(BoardLocation bl)
	{
		moveTurnCounter(bl);
	}

	/**
	 * Does nothing unless location tracking is on. createCounter either reuses the stored SS id or
	 * makes a new marker. The returned id is saved even when it is empty, so a missing definition
	 * clears the stored id, and the empty id then stops the method.
	 */
	protected void moveSlipCounter(BoardLocation bl)
	{
		String newId;
		FCShipGamePieceAttributes myAttributes = (FCShipGamePieceAttributes) attribs;
 
        if (!myAttributes.getTrackLocation()) {
        	return;
		}

		newId = createCounter(myAttributes.getSsId(), SS_TYPE_NAME, SS_NAME);
		myAttributes.setSsId(newId);
		if (newId.equals("")) return;

		// Add the associated SS marker
		GamePiece ssMarker = getGameController().getGamePiece(newId);

		// A reused marker may have been taken off the board, so it is put back before being moved,
		// with the same arguments moveTurnCounter uses.
		if (!getGameController().isOnBoard(newId))
		{
			// Need to add to the gameboard
			getGameController().movePieceTo(ssMarker, 2);
		}

		// And move it where the attached counter is
		if (bl == null) bl = getBoardLocation();
		// The board location is set before the position is recalculated from it; swapping the two
		// calls would compute from the old location.
		ssMarker.setBoardLocation(bl.x, bl.y);
        ssMarker.calcPositionFromBoardLocation();
	}

	protected void moveTurnCounter(BoardLocation bl)
	{
        String newId;
        FCShipGamePieceAttributes myAttributes = (FCShipGamePieceAttributes) attribs;

        if (!myAttributes.getTrackLocation()) {
        	return;
		}

        // Unlike the slip marker, a Point of Turn marker is not created for a ship that is sitting
        // still, but an existing one is still moved.
        if (getGameController().getGamePiece(myAttributes.getPotId()) == null) {
				if(isSittingStill()) {
						return;
				}
        }

        newId = createCounter(myAttributes.getPotId(),POT_TYPE_NAME, POT_NAME);
        myAttributes.setPotId(newId);
        if (newId.equals("")) return;

        // Add the associated POT marker
        GamePiece potCounter = getGameController().getGamePiece(newId);

        if (!getGameController().isOnBoard(newId))
        {
            // Need to add to the gameboard
            getGameController().movePieceTo(potCounter, 2);
        }

        // And move it where the attached counter is
        if (bl == null) bl = getBoardLocation();
        potCounter.setBoardLocation(bl.x, bl.y);
        potCounter.calcPositionFromBoardLocation();
	}

	/**
	 * Returns id unchanged when it names a piece the controller still knows. Otherwise it creates
	 * a marker from createRelatedCounter(type), labels it with the ship label plus textSuffix,
	 * places it at the ship's board location, adds it to the board and returns its new ID. It
	 * returns "" when no definition exists. With id "", label "Ship A", SS_TYPE_NAME and SS_NAME,
	 * the new marker is labelled "Ship A POS".
	 */
	public String createCounter(String id, String type, String textSuffix) {
		FCShipGamePieceAttributes myAttributes = (FCShipGamePieceAttributes) attribs;

		// id must be non-null; an empty id means no marker was created yet.
		if (id.equals("") || getGameController().getGamePiece(id) == null) {
			// Add the related marker
			GamePiece ssMarker = createRelatedCounter(type);

			// No related counter definition
			if (ssMarker == null) return "";

            ssMarker.setLabel(getLabel() + textSuffix);
			ssMarker.setBoardLocation(getBoardLocation().x, getBoardLocation().y);
			getGameController().addPieceToBoard(ssMarker);
			return ssMarker.getID();
		}

		return id;
	}

	/**
	 * With no prefix the base class chooses the counter. Otherwise only the definition named
	 * prefix plus type is used, and an unknown name yields null rather than the default.
	 */
	public GamePiece createRelatedCounter(String type) {
		String potSsPrefix;

		potSsPrefix = ((FCShipGamePieceAttributes) attribs).getPotSsPrefix();

		// If none specified, just use default
		if (potSsPrefix.equals("")) {
			return super.createRelatedCounter(type);
		}

		// Otherwise, use the definition named by the prefix and type
		System.out.println("FCShipGamePiece.createRelatedCounter: Game Piece Def : "+potSsPrefix+type);

		GamePlugin.GamePieceDefinition gamePieceDef = getGamePlugin().getGamePieceDef(potSsPrefix+type);

		if (gamePieceDef == null) return null;

		return gamePieceDef.createGamePiece();
	}

    /**
     * Builds the list of shuttle and fighter type names for this ship's race. The library pass
     * goes through three categories and adds each piece type only once. The second pass scans game
     * piece definitions of this race with the given shuttle class name and takes a word from the
     * space-split piece name. With three or more words it takes the second-to-last, so "R Heavy
     * Fighter" gives "Heavy". With exactly two it takes the last, where "Shuttle" becomes "Admin".
     * This second pass does not check for duplicates.
     */
    public List getFighterTypes()
    {
        String categories[] = {"Fighter Definition", SHUTTLE, FIGHTER};
        List result = new ArrayList();
        for(int cat=0;cat<categories.length;++cat) 
        {
            List files = ((FCPlugin)getGamePlugin()).findKindOfLibraryGamePieces(getRace(), categories[cat]);
            if (files != null)
            {

                for (int i = 0; i < files.size(); i++)
                {
                    FCPlugin.LibraryGamePiece lgp = (FCPlugin.LibraryGamePiece)files.get(i);
                    if(!result.contains(lgp.getType())) {
                        result.add(lgp.getType());
                    }
                }
            }
        }

        GamePlugin.GamePieceDefinition[] gpds = getGameController().getGamePieceDefs();
        if (gpds != null) {
        	for (int i = 0; i < gpds.length; i++) {
				if(gpds[i].getFirstBreakdown().equals(getRace()) && gpds[i].getClassName().equals(FCShuttleGamePiece.class.getName())) {
					Vector v = StringSplitter.splitString(gpds[i].getPieceName()," ");
					if (v.size() > 2) {
						result.add(v.elementAt(v.size()-2));
					} else if (v.size() == 2) {
						String s = (String)v.elementAt(v.size()-1);
						if ("Shuttle".equals(s)) s = "Admin";
						result.add(s);
					}
				}
        	}
        }
        return result;
    }

    /**
     * Only the "Fighter Definition" category is searched here, unlike getFighterTypes. The first
     * library piece whose type equals type is created, else null is returned. type must be
     * non-null, and the cast assumes that definition creates an FCShuttleGamePiece.
     */
    protected FCShuttleGamePiece createLibraryFighter(String type)
    {
	String categories[] = {"Fighter Definition"};

	List files = ((FCPlugin)getGamePlugin()).findKindOfLibraryGamePieces(getRace(), categories[0]);
	if (files == null) return null;
	for (int i = 0; i < files.size(); i++)
	{
	    FCPlugin.LibraryGamePiece lgp = (FCPlugin.LibraryGamePiece)files.get(i);
	    if(type.equals(lgp.getType()))
		return (FCShuttleGamePiece)lgp.createGamePiece();
	}
	return null;
    }
    
    
    /**
     * Creates one shuttle from a target selection and puts it on the board at the ship's location,
     * or does nothing when the selection or the controller is missing. The type defaults to
     * "Admin" when the selection has none, and the unit type is always SHUTTLE.
     */
    public void launchShuttle(MultiTargetSelection selection) 
	{
		if (selection==null || getGameController()==null) {
			return;
		}

		FCShuttleGamePiece gamePiece;

		String type = "Admin";
		String category = SHUTTLE;

		if (selection.getType() != null) {
	    type = selection.getType();
	}

	// The piece comes from the library first, then from related counter definitions tried in the
	// order " type Shuttle", " type", " Shuttle", each name prefixed inside createRelatedCounter.
	// If all of them fail, an IllegalArgumentException names the type and category.
	gamePiece = createLibraryFighter(type);

	if (gamePiece == null) gamePiece = (FCShuttleGamePiece) createRelatedCounter(" " + type+" " + category);
	if (gamePiece == null) gamePiece = (FCShuttleGamePiece) createRelatedCounter(" " + type);
	if (gamePiece == null) gamePiece = (FCShuttleGamePiece) createRelatedCounter(" " + category);

		if (gamePiece == null) throw new IllegalArgumentException("Unable to find type = " + 
        type + " counterType = " + category);

		// Ensure uniqueness of new label
		String newLabel;
		// The ship label plus "-S" is passed to calcNextLabel so that repeated launches from one
		// ship get distinct labels.
		newLabel = getLabel()+"-S";
		newLabel = ((FCPlugin) getGamePlugin()).calcNextLabel(newLabel);
		gamePiece.setLabel(newLabel);
		gamePiece.setFacing(selection.getNumFacing());
        if (selection.getTarget()!=null) {
			gamePiece.setTarget(selection.getTarget().toString());
        }
		gamePiece.setLaunchUnitId(this.getID());
		// A non-negative selection size gives a "Suicide" mission and is also stored as the
		// warhead strength; a negative size gives "Manned".
		gamePiece.setMission(selection.getSize() >= 0 ? "Suicide":"Manned");
		gamePiece.setUnitType(category);
		gamePiece.setShuttleType(type);
		gamePiece.setBoardLocation(this.getBoardLocation().x,this.getBoardLocation().y);
		// Base speed is the shuttle's own maximum speed, unlike launchShuttles, which takes each
		// selection's speed.
		gamePiece.setBaseSpeed(gamePiece.getMaxSpeed());
		gamePiece.setWarheadStrength(selection.getSize());
		// Record the impulse of the shuttle launch
		gamePiece.setImpulseLaunched(((FCGameBoard) getGameBoard()).getCurrentTurnImpulse().toUserString());

		// After adding, the piece is brought to the front and added to the board's selection.
		getGameController().addPieceToBoard(gamePiece);
		gamePiece.moveToFront();
		getGameBoard().addSelectedGamePiece(gamePiece);
	}

	/**
	 * Launches one piece per selection entry, using its name, facing, target, mission, bay, type
	 * and speed, with the category supplied by the caller. The fallback order here is " type
	 * category", then " category", then " type", which differs from launchShuttle. A failure
	 * throws partway through and leaves earlier pieces on the board.
	 */
	protected void launchShuttles(ShuttleTargetSelection[] ssp, String category)
{

	if (ssp==null || getGameController()==null) {
	    return;
	}

	FCShuttleGamePiece gamePiece;
 
	// Use the library fighter of the selected type, else fall back to related counters
	for (int i = 0; i < ssp.length; i++) {
	    gamePiece = createLibraryFighter(ssp[i].getType());
	    if (gamePiece == null) gamePiece = (FCShuttleGamePiece) createRelatedCounter(" " + ssp[i].getType()+" " + category);
	    if (gamePiece == null) gamePiece = (FCShuttleGamePiece) createRelatedCounter(" " + category);
	    if (gamePiece == null) gamePiece = (FCShuttleGamePiece) createRelatedCounter(" " + ssp[i].getType());
	    if (gamePiece == null) throw new IllegalArgumentException("Unable to find type = " + 
		ssp[i].getType() + " counterType = " + category);
	    gamePiece.setLabel(ssp[i].getName());
	    gamePiece.setFacing(ssp[i].getNumFacing());
          if (ssp[i].getTarget()!=null) {
			gamePiece.setTarget(ssp[i].getTarget().toString());
          }
	    gamePiece.setLaunchUnitId(this.getID());
	    gamePiece.setMission(ssp[i].getMission());
	    gamePiece.setShuttleBay(ssp[i].getBayNum());
	    gamePiece.setUnitType(category);
	    gamePiece.setShuttleType(ssp[i].getType());
	    gamePiece.setBoardLocation(this.getBoardLocation().x,this.getBoardLocation().y);
	    gamePiece.setBaseSpeed(ssp[i].getSpeed());
	    // Record the impulse of the shuttle launch
	    gamePiece.setImpulseLaunched(((FCGameBoard) getGameBoard()).getCurrentTurnImpulse().toUserString());
	    getGameController().addPieceToBoard(gamePiece);
	    gamePiece.moveToFront();
	    getGameBoard().addSelectedGamePiece(gamePiece);
	}                
    }
    
    
    /**
     * Returns false when there is no SSD, otherwise the SSD decides.
     */
    public boolean isBoxTypeAvailable(int boxType)
    {
        SSD ssd = getSSD();
        
        if(ssd==null) {
            return false;
        }
        
        return ssd.isBoxTypeAvailable(boxType);
    }


	/**
	 * A non-negative pieceNum undoes that many recorded entries on this ship only, and 0 does
	 * nothing. A negative pieceNum restores all recorded damage on every piece in the attached
	 * priority list that is a ship. Ids that are not ships, or that the controller no longer
	 * knows, are skipped.
	 */
	public void undoDamage(int pieceNum)
	{
		if (pieceNum >= 0)
		{
		    internalUndoDamage(pieceNum);
		} else 
		{ 
		    Vector v = getAttachedPriority();
	
		    for (int i = 0; i < v.size(); i++) 
		    {
				String s = (String) v.elementAt(i);
		
				GamePiece gp = getGameController().getGamePiece(s);
				if (gp instanceof FCShipGamePiece) 
				{
					FCShipGamePiece sgp = (FCShipGamePiece) gp;
					sgp.internalUndoDamage(pieceNum);
				} 
		    }
		}
	}
	
	public int getNumOfProbes() 
	{
            return ((FCShipGamePieceAttributes)attribs).getNumOfProbes();
	}
	
	public void setNumOfProbes(int numOfProbes) 
	{
	    ((FCShipGamePieceAttributes)attribs).setNumOfProbes(numOfProbes);
	}


	public int getBoardParties()
	{
            return ((FCShipGamePieceAttributes)attribs).getBoardParties();
	}
	
	public void setBoardParties(int boardParties)
	{
            ((FCShipGamePieceAttributes)attribs).setBoardParties(boardParties);
	}
	
	public int getStartingBoardingParties() 
	{
            return ((FCShipGamePieceAttributes)attribs).getStartingBoardingParties();
	}

	public void setStartingBoardingParties(int n) 
	{
            ((FCShipGamePieceAttributes)attribs).setStartingBoardingParties(n);
	}


	public String[] getMscNotes() 
	{
            return ((FCShipGamePieceAttributes)attribs).getMscNotes();
	}

	public int getShieldRepair() 
	{
            return ((FCShipGamePieceAttributes)attribs).getShieldRepair();
	}

	public void setShieldRepair(int shieldRepair) 
	{
            ((FCShipGamePieceAttributes)attribs).setShieldRepair(shieldRepair);
	}

	public int getEaBaseSpeed() 
	{
            return ((FCShipGamePieceAttributes)attribs).getEaBaseSpeed();
	}

	public void setEaBaseSpeed(int eaBaseSpeed) 
	{
            ((FCShipGamePieceAttributes)attribs).setEaBaseSpeed(eaBaseSpeed);
	}

	public int getCompletedEaTurn() 
	{
            return ((FCShipGamePieceAttributes)attribs).getCompletedEaTurn();
	}

	public void setCompletedEaTurn(int completedEaTurn) 
	{
	    ((FCShipGamePieceAttributes)attribs).setCompletedEaTurn(completedEaTurn);
	}

	public boolean isEnergyDoubled() 
	{
            return ((FCShipGamePieceAttributes)attribs).isEnergyDoubled();
	}

	public void setEnergyDoubled(boolean energyDoubled) 
	{
            ((FCShipGamePieceAttributes)attribs).setEnergyDoubled(energyDoubled);
	} 

	public boolean isEnergyDoublingAvailable() 
	{
            return ((FCShipGamePieceAttributes)attribs).isEnergyDoublingAvailable();
	}

	public void setEnergyDoublingAvailable(boolean energyDoubledAvailable) 
	{
            ((FCShipGamePieceAttributes)attribs).setEnergyDoublingAvailable(energyDoubledAvailable);
	}

	public void useEnergy(double e)
	{
		((FCShipGamePieceAttributes)attribs).useEnergy(e);
	}

	public double getTotalEnergyLeft()
	{
            return ((FCShipGamePieceAttributes)attribs).getTotalEnergyLeft();
	}

	public double getTotalEnergyAvailable()
	{
            return ((FCShipGamePieceAttributes)attribs).getTotalEnergyAvailable();
	}

	public void hideEnergy()
	{
	    ((FCShipGamePieceAttributes)attribs).hideEnergy();
	}

	public void revealEnergy()
	{
	    ((FCShipGamePieceAttributes)attribs).revealEnergy();
	}

	public void setEnergyLeft(double e) 
	{
            ((FCShipGamePieceAttributes)attribs).setEnergyLeft(e);
	}

	public double getEnergyLeft()
	{
            return ((FCShipGamePieceAttributes)attribs).getEnergyLeft();
	}

	public double getEnergyAvailable()
	{
            return ((FCShipGamePieceAttributes)attribs).getEnergyAvailable();
	}

	public void setEnergyAvailable(double e)
	{
	    ((FCShipGamePieceAttributes)attribs).setEnergyAvailable(e);
	}

	public double getBatteryLeft()
	{
            return ((FCShipGamePieceAttributes)attribs).getBatteryLeft();
	}

	public void setBatteryLeft(double batteryLeft)
	{
            ((FCShipGamePieceAttributes)attribs).setBatteryLeft(batteryLeft);
	}

	public double getBatteryAvailable()
	{
            return ((FCShipGamePieceAttributes)attribs).getBatteryAvailable();
	}

	public void setBatteryAvailable(double e)
	{
		((FCShipGamePieceAttributes)attribs).setBatteryAvailable(e);
	}
	
	public double calcBatteryAvailable()
	{
            return ((FCShipGamePieceAttributes)attribs).calcBatteryAvailable();
	}

	public double getBatteryCapacityPer()
	{
            return ((FCShipGamePieceAttributes)attribs).getBatteryCapacityPer();
	}
	
	public int calcEnergyAvailable(boolean restricted) 
	{
            return ((FCShipGamePieceAttributes)attribs).calcEnergyAvailable(restricted);
	}
	
	public boolean hasMultiTurnArmingWeapon() 
	{
            return ((FCShipGamePieceAttributes)attribs).hasMultiTurnArmingWeapon();
	}

	public List getMultiTurnArmingWeapons()
	{
            return ((FCShipGamePieceAttributes)attribs).getMultiTurnArmingWeapons();
	}

	public void reloadDroneRack(String rackNum) 
	{
	    ((FCShipGamePieceAttributes)attribs).reloadDroneRack(rackNum);
	}
	
	/**
	 * Undo damage is kept as "|"-separated entries. A negative pieceNum restores the whole buffer
	 * and clears it. A positive pieceNum drops empty entries, restores the last pieceNum entries
	 * and keeps the rest: with "a|b|c|" and pieceNum 2, "b|c|" is restored and "a|" kept. The
	 * method returns early when nothing is recorded, when pieceNum is 0 or when there is no SSD.
	 */
	private void internalUndoDamage(int pieceNum)
	{
	    StringBuffer undoDamages = getUndoDamage();
	    if (undoDamages == null || undoDamages.length() == 0 || pieceNum == 0)  return;
	    
	    SSD ds = getSSD();
	    if (ds == null)  return;

	    Vector v;
	    StringBuffer s2;

	    if (pieceNum < 0) {
		ds.restoreDamage(undoDamages.toString());
		s2 = new StringBuffer();
	    } else {
		v = StringSplitter.splitString(undoDamages.toString(),"|");
		s2 = new StringBuffer();

		// Iterating backwards keeps the remaining indexes valid while empty entries are removed.
		for (int i = v.size() - 1; i >= 0; i--) {
		    if (((String)v.elementAt(i)).length() == 0) {
			v.removeElementAt(i);
		    }
		}
		// restore the last pieceNum damage entries
		for (int i = v.size() - pieceNum; i < v.size(); i++) {
		    s2.append((String) v.elementAt(i));
		    s2.append("|");
		}
		ds.restoreDamage(s2.toString());

		// keep the remaining entries for later undo
		s2 = new StringBuffer();
		for (int i = 0; i < v.size() - pieceNum; i++) {
		    s2.append((String) v.elementAt(i));
		    s2.append("|");
		}
	    }

	    // The "SSD" change event fires before the shortened buffer is stored.
	    attribs.firePieceChangeEvent("SSD");
	    setUndoDamage(s2);
	}
	
    /**
     * Lists the expendable kinds this ship's SSD has boxes for, in a fixed order: Shuttle (10),
     * Fighter (11), Drone (3), Plasma (2), Plasma Rack (13), Missile (4). It returns an empty
     * array when there is no SSD.
     */
    public String[] getKindOfExpendables()
    {
	ArrayList list = new ArrayList();
	
	if(isBoxTypeAvailable(10))
	{
	    list.add("Shuttle");
	}
	
	if(isBoxTypeAvailable(11))
	{
	    list.add("Fighter");
	}
	
	if(isBoxTypeAvailable(3))
	{
	    list.add("Drone");
	}
	
	if(isBoxTypeAvailable(2))
	{
	    list.add("Plasma");
	}
	
	if(isBoxTypeAvailable(13))
	{
	    list.add("Plasma Rack");
	}
	
	if(isBoxTypeAvailable(4))
	{
	    list.add("Missile");
	}
	
	// convert the used list into a string array
	String[]result = new String[list.size()];
	list.toArray(result);
	return result;
    }

	/**
	 * Draws nothing for a null Graphics or when the FC board has ships hidden; with no board at
	 * all the piece is still drawn.
	 */
	public void renderComponent(Graphics g, int x, int y)
	{
	    if(g==null)
	    {
		return;
	    }
	    
	    GameBoard board = getGameBoard();
	    if(board!=null && ((FCGameBoard)board).isHideShips())
	    {
		return;
	    }
	    super.renderComponent(g,x,y);
	}

    /**
     * Always adds a Ship Info Sheets submenu with an SSD item. The fields keep the tractor and
     * panel submenus so show can enable or disable them.
     */
    public class FCShipGamePieceMenu extends FCMovingGamePiece.FCMovingGamePieceMenu
    {
    	JMenu launch;
    	JMenu tractor;
    	JMenu panel;

		public FCShipGamePieceMenu(GamePieceAttributes attribs)
		{
			super(attribs);

			JMenu ssd = new JMenu("Ship Info Sheets");

			JMenuItem menuItem = new JMenuItem("SSD...");
			menuItem.addActionListener(new SSDSelected());
			ssd.add(menuItem);

			add(ssd);

			// Only ships with an SSD get the tractor submenu, and only the Andromedan race also
			// gets the panel submenu. The TRACTOR and PANEL action commands set on them are what
			// SetState searches for.
			if(FCShipGamePiece.this.getSSD()!=null)
			{
				if ("Andromedan".equals(FCShipGamePiece.this.getRace())) {
					JMenu panelAction = new JMenu("PA Panel");
					panel = panelAction;
					panelAction.setActionCommand("PANEL");

					JMenuItem panels = new JMenuItem("Panel Management");
					panels.setActionCommand(MANAGE_PANELS);
					panels.addActionListener(this);
					panelAction.add(panels);

					if (panelAction.getItemCount() > 0) {
						add(panelAction);
					} else {
						panel = null;
					}
				}

				JMenu tractorAction = new JMenu("Tractor");
				tractor = tractorAction;
				tractorAction.setActionCommand("TRACTOR");

				JMenuItem tractors = new JMenuItem("Release Tractor");
				tractors.setActionCommand(RELEASE_TRACTOR);
				tractors.addActionListener(this);
				tractorAction.add(tractors);

				add(tractorAction);
			}
		}

		/**
		 * Each submenu gets a SetState listener for this piece, which refreshes enabled state when
		 * the submenu is selected.
		 */
		public MenuListener createMenuListener(JMenu menu)
		{
			return new SetState(menu, getGamePiece());	
		}

		/**
		 * Action commands are "FC_LAUNCH_" plus kind, or "FC_LAUNCH_MULTI" plus kind with no
		 * underscore between; size only changes the label.
		 */
		JMenuItem createLaunch(String kind, String size)
		{
			JMenuItem menuItem = new JMenuItem(kind+size+"...");
			menuItem.addActionListener(this);
			menuItem.setActionCommand("FC_LAUNCH_"+kind);
			return menuItem;
		}

		JMenuItem createLaunch(String kind)
		{
			JMenuItem menuItem = new JMenuItem(kind+"...");
			menuItem.addActionListener(this);
			menuItem.setActionCommand("FC_LAUNCH_"+kind);
			return menuItem;
		}

		JMenuItem createLaunchMultiple(String kind)
		{
			JMenuItem menuItem = new JMenuItem(kind+"...");
			menuItem.addActionListener(this);
			menuItem.setActionCommand("FC_LAUNCH_MULTI"+kind);
			return menuItem;
		}

	/**
	 * The superclass handles its own commands first. MANAGE_PANELS then opens the panel management
	 * dialog, and RELEASE_TRACTOR asks the plugin to release the tractor, both using notifyFrame
	 * as the owner.
	 */
	public void actionPerformed(ActionEvent ae) {
		super.actionPerformed(ae);
		if (ae.getActionCommand().equals(MANAGE_PANELS)) {
			new PanelManagementDlg(FCShipGamePiece.this.notifyFrame(), FCShipGamePiece.this.attribs,(FCPlugin)FCShipGamePiece.this.getGameController().getGamePlugin()).show();
		} else if (ae.getActionCommand().equals(RELEASE_TRACTOR)) {
			((FCPlugin)FCShipGamePiece.this.getGameController().getGamePlugin()).releaseTractor(FCShipGamePiece.this.notifyFrame(), FCShipGamePiece.this);
		}
	}

	/**
	 * After the menu is shown, the tractor and panel submenus are enabled only if the piece is
	 * locally owned. Either may be null when the ship has no SSD or is not Andromedan.
	 */
	public void show(Component c, int x, int y){
			super.show(c,x,y);
			boolean owner = getGamePiece().isLocalOwner();

			if (tractor != null) tractor.setEnabled(owner);
			if (panel != null) panel.setEnabled(owner);
			}

		/**
		 * Looks up submenus by action command when created, and entries not present in the menu
		 * stay null. On each selection it enables the launch, tractor, panel and attach-to entries
		 * only for the local owner of the menu's piece.
		 */
		public class SetState extends FacingGamePiece.FacingGamePieceMenu.SetState{
			JMenu launch;
			JMenu tractor;
			JMenu panel;
			JMenuItem attachTo;

			public SetState(JMenu menu, GamePiece gp)
			{
				super(menu, gp);

				launch = (JMenu) UIUtil.findActionItem(menu.getMenuComponents(), "LAUNCH");
				tractor = (JMenu) UIUtil.findActionItem(menu.getMenuComponents(), "TRACTOR");
				panel = (JMenu) UIUtil.findActionItem(menu.getMenuComponents(), "PANEL");
				attachTo = (JMenuItem) UIUtil.findActionItem(menu.getMenuComponents(), "ATTACH_TO");
				}

				public void menuSelected(MenuEvent e){
				super.menuSelected(e);
				boolean owner = FCShipGamePieceMenu.this.getGamePiece().isLocalOwner();

				if (launch != null) launch.setEnabled(owner);
				if (tractor != null) tractor.setEnabled(owner);
				if (panel != null) panel.setEnabled(owner);

			if(attachTo!=null) attachTo.setEnabled(owner);
			}
		}
    }

	/**
	 * Opens the SSD view for this piece; like doubleClickAction, it needs the game panel to be an
	 * FCGamePanel.
	 */
	class SSDSelected implements ActionListener
	{
		public void actionPerformed(ActionEvent ae)
		{
			FCGamePanel gamePanel = (FCGamePanel) getGameFrame().getGamePanel();
			gamePanel.showSsd(getAttributeObject());
		}
	}
}
