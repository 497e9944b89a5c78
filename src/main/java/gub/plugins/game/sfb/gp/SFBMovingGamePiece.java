/*
 * Represents a game unit that moves across the hex board and can launch seeking weapons from its
 * racks and launchers. Almost all of its state lives in an SFBMovingGamePieceAttributes object
 * held in attribs, and most methods simply cast attribs and forward the call. Launching works in
 * two steps. getExpendableBoxType first works out which launcher list holds a given designator.
 * getExpendableType then names what to launch, and launchExpendables builds counters and places
 * them on the board through the GameController. launchFrom, boltPlasma and fireAdd find a box by
 * its designator and call its launch method, and launchFrom then calls the markFired hook.
 * isLegalMove adds confirmation dialogs to moves made after the first impulse, and the popup menu
 * adds speed commands that only the local owner can use.
 */
package gub.plugins.game.sfb.gp;

import gub.GameController;
import gub.gp.FacingGamePiece;
import gub.gp.GamePiece;
import gub.gp.GamePieceAttributes;
import gub.gp.GamePiecePopupMenu;
import gub.gp.GamePiecePromptDlg;
import gub.plugins.game.sfb.ChangeSpeedPlotDlg;
import gub.plugins.game.sfb.SFBGameBoard;
import gub.plugins.game.sfb.SFBPlugin;
import gub.plugins.game.sfb.SSD;
import gub.plugins.game.sfb.SystemBoxStatus;
import gub.plugins.game.sfb.expendable.ExpendableBox;
import gub.plugins.game.sfb.expendable.ExpendableType;
import gub.plugins.game.sfb.expendable.ExpendableTypeDef;
import gub.plugins.game.sfb.expendable.PlasmaLauncher;
import gub.plugins.game.sfb.expendable.SpeedType;
import gub.plugins.game.sfb.ui.ChangeSpeedImpulseTablePanel;

import java.awt.Component;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

import pd.pfranz.map.BoardLocation;
import pd.pfranz.ui.MenuUtil;
import pd.pfranz.ui.UIUtil;
import pd.pfranz.util.HexMapUtil;

/**
 * GamePiece for a unit that moves and can launch expendables.
 */
public class SFBMovingGamePiece extends SFBBaseGamePiece {
    /**
     * Counter type names passed as aCounterType to launchExpendables; PLASMA there suppresses the
     * complete-loadout text.
     */
    public static final String DRONE = "Drone";
    public static final String MISSILE = "Missile";
    public static final String PLASMA = "Plasma";
    public static final String MASS_DRIVER = "Mass Driver";
    public static final String PLASMA_RACK = "Plasma Rack";
    public static final String SFB_LAUNCH = "SFB_LAUNCH_";
    public static final String SFB_LAUNCH_MULTI = "SFB_LAUNCH_MULTI";

    /** Creates a new instance of a moving piece */
    public SFBMovingGamePiece(java.lang.String aName, java.lang.String aFiring) {
        super(aName, aFiring);
    }

    /**
     * Creates a new instance of a moving piece
     */
    public SFBMovingGamePiece(GamePieceAttributes attributes) {
        super(attributes);
    }

    /** Creates a new instance of a moving piece */
    public SFBMovingGamePiece() {
        super();
    }

    /**
     * the number of boxes to destroy the ship/unit
     */
    public int getTotalBoxes() {
        // Every delegating accessor casts attribs to SFBMovingGamePieceAttributes.
        // createAttributes below supplies that type, and any other attributes object would make
        // these casts throw ClassCastException.
        return (((SFBMovingGamePieceAttributes) attribs).getTotalBoxes());
    }

    /**
     * the number of boxes to destroy the ship/unit
     */
    public void setTotalBoxes(int boxesLeft) {
        ((SFBMovingGamePieceAttributes) attribs).setTotalBoxes(boxesLeft);
    }

    /**
     * the number of boxes left to destroy the ship/unit
     */
    public int getBoxesLeft() {
        return (((SFBMovingGamePieceAttributes) attribs).getBoxesLeft());
    }

    /**
     * the number of boxes left to destroy the ship/unit
     */
    public void setBoxesLeft(int boxesLeft) {
        ((SFBMovingGamePieceAttributes) attribs).setBoxesLeft(boxesLeft);
    }

    /**
     * The current speed is the value isLegalMove uses to decide whether the piece should move this
     * impulse. The actual speed is the value the Change Speed menu command writes.
     */
    public int getCurrentSpeed() {
        return ((SFBMovingGamePieceAttributes) attribs).getCurrentSpeed();
    }

    public void setCurrentSpeed(int aSpeed) {
        ((SFBMovingGamePieceAttributes) attribs).setCurrentSpeed(aSpeed);
    }

    public int getActualSpeed() {
        return ((SFBMovingGamePieceAttributes) attribs).getActualSpeed();
    }

    public void setActualSpeed(int aSpeed) {
        ((SFBMovingGamePieceAttributes) attribs).setActualSpeed(aSpeed);
    }

    /**
     * Stores the speed held before the latest change, kept alongside the current and actual speeds
     * in the attributes.
     */
    public void setPreviousSpeed(int aSpeed) {
        ((SFBMovingGamePieceAttributes) attribs).setPreviousSpeed(aSpeed);
    }

    public int getPreviousSpeed() {
        return ((SFBMovingGamePieceAttributes) attribs).getPreviousSpeed();
    }

    public void setInitialTractorSpeed(int aSpeed) {
        ((SFBMovingGamePieceAttributes) attribs).setInitialTractorSpeed(aSpeed);
    }

    public int getInitialTractorSpeed() {
        return ((SFBMovingGamePieceAttributes) attribs).getInitialTractorSpeed();
    }

    /**
     * The move counters are kept in the attributes, so every holder of this piece sees the same
     * counts.
     */
    public void setNumOfMoves(int numMoves) {
        ((SFBMovingGamePieceAttributes) attribs).setNumOfMoves(numMoves);
    }

    public int getNumOfMoves() {
        return ((SFBMovingGamePieceAttributes) attribs).getNumOfMoves();
    }

    public void incrementMoves() {
        ((SFBMovingGamePieceAttributes) attribs).incrementMoves();
    }

    public void decrementMoves() {
        ((SFBMovingGamePieceAttributes) attribs).decrementMoves();
    }

    public void setUseImpulse(boolean useImpulse) {
        ((SFBMovingGamePieceAttributes) attribs).setUseImpulse(useImpulse);
    }

    public boolean getUseImpulse() {
        return ((SFBMovingGamePieceAttributes) attribs).getUseImpulse();
    }

    public void setIgnoreUseImpulse(boolean useImpulse) {
        ((SFBMovingGamePieceAttributes) attribs).setIgnoreUseImpulse(useImpulse);
    }

    public boolean getIgnoreUseImpulse() {
        return ((SFBMovingGamePieceAttributes) attribs).getIgnoreUseImpulse();
    }

    public int getSizeClass() {
        return ((SFBMovingGamePieceAttributes) attribs).getSizeClass();
    }

    public boolean changesSpeed(int toSpeed) {
        return ((SFBMovingGamePieceAttributes) attribs).changesSpeed(toSpeed);
    }

    /**
     * Speed-plot alarm creation and deletion are handled entirely by the attributes; the overload
     * takes an explicit plot string instead of the stored one.
     */
    public void createSpeedPlotAlarms() {
        ((SFBMovingGamePieceAttributes) attribs).createSpeedPlotAlarms();
    }

    public void createSpeedPlotAlarms(String plot) {
        ((SFBMovingGamePieceAttributes) attribs).createSpeedPlotAlarms(plot);
    }

    public void deleteSpeedPlotAlarms() {
        ((SFBMovingGamePieceAttributes) attribs).deleteSpeedPlotAlarms();
    }

    public int getBaseRotationRate() {
        return (((SFBMovingGamePieceAttributes) attribs).getBaseRotationRate());
    }

    public void setBaseRotationRate(int aRate) {
        ((SFBMovingGamePieceAttributes) attribs).setBaseRotationRate(aRate);
    }

    public void setSpeedPlot(String plot) {
        ((SFBMovingGamePieceAttributes) attribs).setSpeedPlot(plot);
    }

    public String getSpeedPlot() {
        return (((SFBMovingGamePieceAttributes) attribs).getSpeedPlot());
    }

    public void recreateBaseRotationAlarms() {
        ((SFBMovingGamePieceAttributes) attribs).recreateBaseRotationAlarms();
    }

    public void createBaseRotationAlarms(int orgImpulse) {
        ((SFBMovingGamePieceAttributes) attribs).createBaseRotationAlarms(orgImpulse);
    }

    public void deleteBaseRotationAlarms() {
        ((SFBMovingGamePieceAttributes) attribs).deleteBaseRotationAlarms();
    }

    public boolean getMovedThisTurn() {
        return ((SFBMovingGamePieceAttributes) attribs).getMovedThisTurn();
    }

    public void setMovedThisTurn(boolean movedThisTurn) {
        ((SFBMovingGamePieceAttributes) attribs).setMovedThisTurn(movedThisTurn);
    }

    public void setNumOfImpulseMoves(int numMoves) {
        ((SFBMovingGamePieceAttributes) attribs).setNumOfImpulseMoves(numMoves);
    }

    public int getNumOfImpulseMoves() {
        return ((SFBMovingGamePieceAttributes) attribs).getNumOfImpulseMoves();
    }

    public void incrementImpulseMoves() {
        ((SFBMovingGamePieceAttributes) attribs).incrementImpulseMoves();
    }

    public void decrementImpulseMoves() {
        ((SFBMovingGamePieceAttributes) attribs).decrementImpulseMoves();
    }

    public String getMovementStatus() {
        return ((SFBMovingGamePieceAttributes) attribs).getMovementStatus();
    }

    public void setMovementStatus(String aState) {
        ((SFBMovingGamePieceAttributes) attribs).setMovementStatus(aState);
    }

    public String getTurnMode() {
        return ((SFBMovingGamePieceAttributes) attribs).getTurnMode();
    }

    public void setTurnMode(String aMode) {
        ((SFBMovingGamePieceAttributes) attribs).setTurnMode(aMode);
    }

    /**
     * A tractor link is detected purely by group membership: any group name beginning with
     * "TractorLink_" counts. The scan stops at the first match, and a piece with no groups returns
     * false.
     */
    public boolean isTractorAttached() {
        Vector iGroups = getGroups();
        boolean tractorAttached = false;
        for (int i = 0; i < iGroups.size(); i++) {
            // The cast assumes getGroups holds only String entries.
            String group = (String) iGroups.elementAt(i);
            if (group.startsWith("TractorLink_")) {
                tractorAttached = true;
                break;
            }
        }
        return (tractorAttached);
    }

    public double getMovementCost() {
        return (((SFBMovingGamePieceAttributes) attribs).getMovementCost());
    }

    public void setMovementCost(double vectorCost) {
        ((SFBMovingGamePieceAttributes) attribs).setMovementCost(vectorCost);
    }

    public double getTotalMovementCost() {
        return (((SFBMovingGamePieceAttributes) attribs).getTotalMovementCost());
    }

    public void setTotalMovementCost(double vectorCost) {
        ((SFBMovingGamePieceAttributes) attribs).setTotalMovementCost(vectorCost);
    }

    public void calcCurrentSpeed() {
        ((SFBMovingGamePieceAttributes) attribs).calcCurrentSpeed();
    }

    public int calcCurrentSpeed(int baseSpeed) {
        return (((SFBMovingGamePieceAttributes) attribs).calcCurrentSpeed(baseSpeed));
    }

    public SystemBoxStatus[] getSystemBoxStatus() {
        return (((SFBMovingGamePieceAttributes) attribs).getSystemBoxStatus());
    }

    public void setSystemBoxStatus(SystemBoxStatus[] aStatus) {
        ((SFBMovingGamePieceAttributes) attribs).setSystemBoxStatus(aStatus);
    }

    public void updateSystemBoxStatus() {
        ((SFBMovingGamePieceAttributes) attribs).updateSystemBoxStatus();
    }

    /**
     * Always returns false in this class, so no launch prompt is shown for a plain moving piece.
     */
    public boolean promptForLaunchExpendables(String launchType) {
        return false;
    }

    public void markPhaserCapacitorUse(double phaserLevel) {
        ((SFBMovingGamePieceAttributes) attribs).markPhaserCapacitorUse(phaserLevel);
    }

    public void markBttyUse(double phaserLevel) {
        ((SFBMovingGamePieceAttributes) attribs).markBttyUse(phaserLevel);
    }

    /**
     * A shared zero-length array lets getKindOfExpendables report no kinds without allocating a
     * new array on every call.
     */
    static final String[] emptyType = new String[0];

    public String[] getKindOfExpendables() {
        return (emptyType);
    }

    /**
     * Maps a requested box type and a designator to the box type of the launcher that actually
     * holds the designator, or returns -1. For example, type 16 whose designator is among the
     * plasma launchers returns 16. The same designator found only among the plasma racks returns
     * 13, and one found nowhere returns -1. Types 3, 4 and 15 are returned unchanged only if a
     * drone rack has the designator. Any other type returns -1.
     */
    public int getExpendableBoxType(int aBoxType, String aBoxDesignator) {
        int firedBoxType = -1;
        Vector launchers;
        switch (aBoxType) {
        case 2:
        case 16:
            // Look thru the launchers to find it
            launchers = getPlasmaLaunchers();
            // A null launcher list is tolerated here and the search falls through to the racks.
            // The rack lookups below return -1 outright when their list is null or empty.
            if (launchers != null) {
                for (int i = 0; i < launchers.size(); i++) {
                    if (aBoxDesignator.equals(((ExpendableBox) launchers.elementAt(i)).getDesignator())) {
                        return (aBoxType);
                    }
                }
            }
            // The above call will get us a plasma launcher, which may be
            // one used to fire the plasma-D. If not handle it as a plasma rack.
            launchers = getPlasmaRacks();
            if (launchers == null || launchers.size() == 0) {
                return (-1);
            }

            for (int i = 0; i < launchers.size(); i++) {
                if (aBoxDesignator.equals(((ExpendableBox) launchers.elementAt(i)).getDesignator())) {
                    // A designator found in a plasma rack is reported as type 13 whatever type was
                    // requested, and the later lookups then treat it as a rack box.
                    firedBoxType = 13;
                    break;
                }
            }
            break;

        case 13:
            // Look thru the launchers to find it
            launchers = getPlasmaRacks();
            if (launchers == null || launchers.size() == 0) {
                return (-1);
            }

            for (int i = 0; i < launchers.size(); i++) {
                if (aBoxDesignator.equals(((ExpendableBox) launchers.elementAt(i)).getDesignator())) {
                    firedBoxType = aBoxType;
                    break;
                }
            }
            break;

        case 3:
        case 4:
        case 15:
            launchers = getDroneRacks();
            if (launchers == null || launchers.size() == 0) {
                return (-1);
            }

            for (int i = 0; i < launchers.size(); i++) {
                if (aBoxDesignator.equals(((ExpendableBox) launchers.elementAt(i)).getDesignator())) {
                    firedBoxType = aBoxType;
                    break;
                }
            }
            break;
        default:
            break;
        }
        return (firedBoxType);
    }

    /**
     * Uses the same dispatch as getExpendableBoxType but returns getAvailableToLaunch of the first
     * box whose designator matches. For types 2 and 16 only the plasma launchers are searched. A
     * designator held only by a plasma rack therefore yields null unless the caller passes type
     * 13, which is the type getExpendableBoxType returns for it.
     */
    public Vector getExpendableTypeDef(int aBoxType, String aBoxDesignator) {

        Vector launchers;
        switch (aBoxType) {
        case 2:
        case 16:
            // Look thru the launchers to find it
            launchers = getPlasmaLaunchers();
            if (launchers == null || launchers.size() == 0) {
                return (null);
            }

            for (int i = 0; i < launchers.size(); i++) {
                ExpendableBox box = (ExpendableBox) launchers.elementAt(i);
                if (aBoxDesignator.equals(box.getDesignator())) {
                    return (box.getAvailableToLaunch());
                }
            }
            break;

        case 13:
            // Look thru the launchers to find it
            launchers = getPlasmaRacks();
            if (launchers == null || launchers.size() == 0) {
                return (null);
            }

            for (int i = 0; i < launchers.size(); i++) {
                ExpendableBox box = (ExpendableBox) launchers.elementAt(i);
                if (aBoxDesignator.equals(box.getDesignator())) {
                    return (box.getAvailableToLaunch());
                }
            }
            break;

        case 3:
        case 4:
        case 15:
            launchers = getDroneRacks();
            if (launchers == null || launchers.size() == 0) {
                return (null);
            }

            for (int i = 0; i < launchers.size(); i++) {
                ExpendableBox box = (ExpendableBox) launchers.elementAt(i);
                if (aBoxDesignator.equals(box.getDesignator())) {
                    return (box.getAvailableToLaunch());
                }
            }
            break;
        default:
            break;
        }
        return (null);
    }

    /**
     * Always null in this class, which makes launchExpendables skip every target entry.
     */
    public String getExpendableType(int aBoxType, String aBoxDesignator) {
        return (null);
    }

    public void fireSystemBoxStatusChange() {
        ((SFBMovingGamePieceAttributes) attribs).fireSystemBoxStatusChange();
    }

    public Vector getDroneRacks() {
        return (((SFBMovingGamePieceAttributes) attribs).getDroneRacks());
    }

    /**
     * The change event fires after the new vector is stored, so listeners read the updated racks.
     * The same order is used for the plasma racks and plasma launchers below.
     */
    public void setDroneRacks(Vector droneRacks) {
        ((SFBMovingGamePieceAttributes) attribs).setDroneRacks(droneRacks);
        ((SFBMovingGamePieceAttributes) attribs).fireDroneRacksChange();
    }

    public Vector getPlasmaRacks() {
        return (((SFBMovingGamePieceAttributes) attribs).getPlasmaRacks());
    }

    public void setPlasmaRacks(Vector plasmaRacks) {
        ((SFBMovingGamePieceAttributes) attribs).setPlasmaRacks(plasmaRacks);
        ((SFBMovingGamePieceAttributes) attribs).firePlasmaRacksChange();
    }

    public Vector getPlasmaLaunchers() {
        return (((SFBMovingGamePieceAttributes) attribs).getPlasmaLaunchers());
    }

    public void setPlasmaLaunchers(Vector plasmaLaunchers) {
        ((SFBMovingGamePieceAttributes) attribs).setPlasmaLaunchers(plasmaLaunchers);
        ((SFBMovingGamePieceAttributes) attribs).firePlasmaLaunchersChange();
    }

    public boolean isNimble() {
        return (((SFBMovingGamePieceAttributes) attribs).isNimble());
    }

    public boolean isXShip() {
        return (((SFBMovingGamePieceAttributes) attribs).isXShip());
    }

    @Override
    public boolean isLegalMove(BoardLocation from, BoardLocation to) {
        // The base class rules run first; a move they reject is never offered to the user.
        if (!super.isLegalMove(from, to)) {
            return (false);
        }

        SFBGameBoard board = (SFBGameBoard) getGameBoard();

        // During the first impulse the move is accepted with no dialogs at all. The checks below
        // apply only to later impulses, or when the board is not an SFBGameBoard instance.
        if (board != null && board.isFirstImpulse()) {
            return (true);
        }
        try {
            // The parent component stays locked while the confirmation dialogs are open. The
            // finally block unlocks it on every return path, including each early false.
            lockParentComp();

            if (getMovedThisTurn()) {
                // Pop a warning into the screen
                if (JOptionPane.showConfirmDialog(notifyParentComponent(),
                        "This piece has already moved. Do you want to move again?") != JOptionPane.YES_OPTION) {
                    return (false);
                }
            }

            // Warn if the piece does not move this impulse
            SFBPlugin plugin = (SFBPlugin) getGamePlugin();
            // Asks how many hexes the current speed calls for in the impulse numbered one past the
            // plugin's current impulse. A result of zero triggers the warning below.
            int desiredMoveThisImpulse =
                    SFBPlugin.getMovementCountThisImpulse(getCurrentSpeed(), plugin.getCurrentImpulse() + 1,
                            plugin.getNumberOfImpulses());
            if (desiredMoveThisImpulse == 0) {
                // Pop a warning into the screen
                if (JOptionPane.showConfirmDialog(notifyParentComponent(),
                        "This piece does not move this implulse. Do you want to move anyway?") != JOptionPane.YES_OPTION) {
                    return (false);
                }
            }
            // A move of range 0 or 1, for example to an adjacent hex, is accepted without a
            // further prompt. Longer moves need the user's confirmation.
            if (HexMapUtil.range(from, to) <= 1) {
                return (true);
            }
            // Pop a warning into the screen
            if (JOptionPane.showConfirmDialog(notifyParentComponent(),
                    "This piece moved more than 1 hex. Do you want to move anyway?") != JOptionPane.YES_OPTION) {
                return (false);
            }
            return (true);
        }
        finally {
            unlockParentComp();
        }
    }

    /**
     * Builds one seeking-weapon counter for each target entry whose designator resolves to a
     * launchable type. Each counter is configured, placed and selected on the board. Returns null
     * when the target list or the controller is missing, and otherwise the list of counters added,
     * which may be empty.
     */
    public List<SFBSeekingWeaponGamePiece> launchExpendables(ShipTargetSelection[] aTargetList, String aCounterType,
            int aType) {
        // Launch expendables put them on the board.
        if (aTargetList == null || getGameController() == null) {
            return (null);
        }
        List ret = new ArrayList<>();
        for (int i = 0; i < aTargetList.length; i++) {
            // An unresolved designator gives box type -1, which is still passed on; a null result
            // from getExpendableType then skips the entry.
            int boxType = getExpendableBoxType(aType, aTargetList[i].getDesignator());
            String type = getExpendableType(boxType, aTargetList[i].getDesignator());
            if (type != null) {
                System.out.println("launchExpendables: race = " + getRace());
                System.out.println("launchExpendables: counterType = " + aCounterType + " type = " + type);

                ExpendableType defaultType = ExpendableType.getType(type);
                SFBSeekingWeaponGamePiece drone =
                        (SFBSeekingWeaponGamePiece) createRelatedCounter(" " + aCounterType);
                ExpendableTypeDef typeDef = aTargetList[i].getExpendableTypeDef();
                boolean isSelf = false;
                drone.setLabel(aTargetList[i].getName());
                drone.setFacing(aTargetList[i].getNumFacing());
                drone.setSpecialOrders(aTargetList[i].getNote());
                drone.setStripeColor(getStripeColor());
                if (aTargetList[i].getTarget() != null) {
                    drone.setTarget(aTargetList[i].getTarget().toString());
                    drone.setTargetId(aTargetList[i].getTarget().getId());

                    // If it targets us its a tracking device.
                    isSelf = getID().equals(aTargetList[i].getTarget().getId());
                }
                drone.setLaunchUnitId(getID());
                // The pseudo flag is read from the definition before trimPseudo strips it, so this
                // call must stay ahead of the trim.
                drone.setPseudo(SFBSeekingWeaponGamePiece.isPseudo(typeDef));
                drone.setLaunchedFrom(aTargetList[i].getDesignator());
                drone.setUnitType(aCounterType);
                typeDef = SFBSeekingWeaponGamePiece.trimPseudo(typeDef);
                drone.setType(typeDef.toString());
                // The stored definition line is what resetLoanedEW later parses to recognise ECP
                // and ECM drones.
                drone.setTypeDefLine(typeDef.createLine());
                if (!PLASMA.equals(aCounterType)) {
                    drone.setCompleteLoadout(typeDef.getFullDescription(defaultType));
                }
                // With no location given, the counter starts on the launcher's own hex. Otherwise
                // the location string is converted by the board's map.
                if (aTargetList[i].getBoardLocation() == null) {
                    drone.setBoardLocation(getBoardLocation().x, getBoardLocation().y);
                }
                else {
                    try {
                        BoardLocation loc =
                                getGameBoard().getMap().convertStringToBoardLocation(aTargetList[i].getBoardLocation());
                        System.out.println("launchExpendables: loc = " + loc + " boardLocation = "
                                + aTargetList[i].getBoardLocation());
                        if (loc == null) {
                            // An unparseable location skips this entry, so the counter already
                            // created is neither added to the board nor returned.
                            continue;
                        }

                        drone.setBoardLocation(loc.x, loc.y);
                    }
                    catch (NumberFormatException e) {
                        e.printStackTrace();
                        continue;
                    }
                }

                // The speed comes from the default type's entry for the definition's speed type.
                // If there is no entry, the speed is left as created.
                SpeedType speed = defaultType.getSpeedType(typeDef.getSpeedType());
                if (speed != null) {
                    drone.setActualSpeed(speed.getSpeed());
                    drone.setMaxSpeed(speed.getSpeed());
                }

                // A self-targeted ECP or ECM drone moves with its launcher, so its actual speed is
                // overwritten with the launcher's current speed.
                if (isSelf &&
                        (SFBSeekingWeaponGamePiece.isECP(typeDef) || SFBSeekingWeaponGamePiece.isECMDrone(typeDef))) {
                    drone.setActualSpeed(getCurrentSpeed());
                }
                // Records the board's current turn and impulse in user form as the launch time.
                drone.setImpulseLaunched((
                        (SFBGameBoard) getGameBoard()).getCurrentTurnImpulse().toUserString());
                getGameController().addPieceToBoard(drone);
                ret.add(drone);

                // Since we are targeting us. We now think we know who is chasing us.
                if (isSelf &&
                        (SFBSeekingWeaponGamePiece.isECP(typeDef) || SFBSeekingWeaponGamePiece.isECMDrone(typeDef))) {
                    addTrackingPiece(drone.getID());
                }
                drone.moveToFront();
                drone.repaint();

                // Select the just added unit so I can notice it.
                getGameBoard().addSelectedGamePiece(drone);
            }
        }
        return (ret);
    }

    public void setSquadronName(String aName) {
        ((SFBMovingGamePieceAttributes) attribs).setSquadronName(aName);
    }

    public String getSquadronName() {
        return (((SFBMovingGamePieceAttributes) attribs).getSquadronName());
    }

    /**
     * Sets the loaned electronic-warfare status from the tracking list. An empty or missing list
     * gives "0/0". The first live tracked seeking weapon whose stored definition is an ECP or ECM
     * drone gives "3/0". If the list only holds discarded or non-matching pieces, the status is
     * reset to "0/0".
     */
    @Override
    public void resetLoanedEW() {
        // look thru tracking list for one of our own ECP or ECM drones
        List tracks = getTrackingPieces();
        if (tracks == null || tracks.size() == 0) {
            setLoanedEWStatus("0/0");
            return;
        }

        for (int i = 0; i < tracks.size(); i++) {
            // Discarded pieces are skipped before lookup, so stale IDs in the tracking list are
            // ignored.
            if (getGameController().isDiscarded((String) tracks.get(i))) {
                continue;
            }
            GamePiece p = getGameController().getGamePiece((String) tracks.get(i));
            if (p instanceof SFBSeekingWeaponGamePiece) {
                SFBSeekingWeaponGamePiece piece = (SFBSeekingWeaponGamePiece) p;
                ExpendableTypeDef type = new ExpendableTypeDef();
                // Rebuilds the definition from the line stored at launch, because the counter
                // keeps only that line and the type string.
                type.processLine(piece.getTypeDefLine());
                if (SFBSeekingWeaponGamePiece.isECP(type) || SFBSeekingWeaponGamePiece.isECMDrone(type)) {
                    setLoanedEWStatus("3/0");
                    return;
                }
            }
        }
        setLoanedEWStatus("0/0");
    }

    public List getTrackingPieces() {
        return (((SFBMovingGamePieceAttributes) attribs).getTrackingPieces());
    }

    public void addTrackingPiece(String aTracking) {
        ((SFBMovingGamePieceAttributes) attribs).addTrackingPiece(aTracking);
    }

    public void removeTrackingPieces(String aTracking) {
        ((SFBMovingGamePieceAttributes) attribs).removeTrackingPieces(aTracking);
    }

    /**
     * Does nothing in this class; the designator-only overload below does the work.
     */
    public void boltPlasma(int aBoxType, int withAdditional, String aBoxDesignator) {
    }

    /**
     * Fires whatever a plasma box is loaded with. The plasma launchers are searched first, then
     * the plasma racks. Either kind is cast to PlasmaLauncher for getLoadedWith. The launch goes
     * through launchFrom, which searches the drone racks first, so a drone rack sharing the
     * designator would receive the launch.
     */
    public void boltPlasma(String aBoxDesignator) {
        Vector launchers;
        // Look thru the launchers to find it

        launchers = getPlasmaLaunchers();
        if (launchers != null) {
            for (int i = 0; i < launchers.size(); i++) {
                ExpendableBox box = (ExpendableBox) launchers.elementAt(i);
                if (aBoxDesignator.equals(box.getDesignator())) {
                    launchFrom(aBoxDesignator, ((PlasmaLauncher) box).getLoadedWith());
                    return;
                }
            }
        }

        launchers = getPlasmaRacks();
        if (launchers != null) {
            for (int i = 0; i < launchers.size(); i++) {
                ExpendableBox box = (ExpendableBox) launchers.elementAt(i);
                if (aBoxDesignator.equals(box.getDesignator())) {
                    launchFrom(aBoxDesignator, ((PlasmaLauncher) box).getLoadedWith());
                    return;
                }
            }
        }
    }

    public void fireAdd(int aBoxType, int targetPiece, String aBoxDesignator) {
    }

    /**
     * Launches the default anti-drone definition from the first drone rack that matches the
     * designator. The rack must also pass SSD.isADDBox or have box type 67. Unlike launchFrom,
     * this path never calls markFired.
     */
    public void fireAdd(String aBoxDesignator) {
        ExpendableTypeDef type = SFBPlugin.createDefaultAntiDrone();
        Vector launchers;
        // Look thru the launchers to find it

        launchers = getDroneRacks();
        if (launchers != null) {
            for (int i = 0; i < launchers.size(); i++) {
                ExpendableBox box = (ExpendableBox) launchers.elementAt(i);
                if (aBoxDesignator.equals(box.getDesignator())
                        && (SSD.isADDBox(box.getBoxType()) || box.getBoxType() == 67)) {
                    box.launch(type);
                    return;
                }
            }
        }
    }

    /**
     * Searches the drone racks, then the plasma launchers, then the plasma racks. The first box
     * whose designator matches launches the definition, and markFired is then called on it. A
     * designator found nowhere changes nothing.
     */
    public void launchFrom(String aBoxDesignator, ExpendableTypeDef type) {
        Vector launchers;
        // Look thru the launchers to find it

        launchers = getDroneRacks();
        if (launchers != null) {
            for (int i = 0; i < launchers.size(); i++) {
                ExpendableBox box = (ExpendableBox) launchers.elementAt(i);
                if (aBoxDesignator.equals(box.getDesignator())) {
                    box.launch(type);
                    markFired(box, type);
                    return;
                }
            }
        }

        launchers = getPlasmaLaunchers();
        if (launchers != null) {
            for (int i = 0; i < launchers.size(); i++) {
                ExpendableBox box = (ExpendableBox) launchers.elementAt(i);
                if (aBoxDesignator.equals(box.getDesignator())) {
                    box.launch(type);
                    markFired(box, type);
                    return;
                }
            }
        }

        launchers = getPlasmaRacks();
        if (launchers != null) {
            for (int i = 0; i < launchers.size(); i++) {
                ExpendableBox box = (ExpendableBox) launchers.elementAt(i);
                if (aBoxDesignator.equals(box.getDesignator())) {
                    box.launch(type);
                    markFired(box, type);
                    return;
                }
            }
        }
    }

    /**
     * Given the parameters find the correct weapon set to fire.
     * 
     * @param aType
     *            [IN] - The type to look for
     * @param withAdditional
     *            [IN] - Anything additional(ie ADD or AD).
     * @param aTargetLoc
     *            [IN] - Location of the target
     * @param aRange
     *            [IN] - Range to target
     * @param impulse
     *            [IN] - Impulse
     * @param results
     *            [OUT] - Fill in the number of matches found
     * @return List of boxes found.
     */
    public SystemBoxStatus[] findWeapons(int aType, int withAdditional, BoardLocation aTargetLoc, int aRange,
            int impulse, int[] results) {
        return (((SFBMovingGamePieceAttributes) attribs).findWeapons(aType, withAdditional, aTargetLoc, aRange,
                impulse, results));
    }

    /**
     * Always null in this class.
     */
    public SystemBoxStatus getSystemBox(ExpendableBox box) {
        return null;
    }

    /**
     * Give a chance for other systems to know that launch has happened.
     * 
     * @param box
     * @param type
     */
    protected void markFired(ExpendableBox box, ExpendableTypeDef type) {
    }

    /**
     * Popup menu for the unit.
     */
    public class SFBMovingGamePieceMenu extends SFBBaseGamePiece.SFBBaseGamePieceMenu {
        /**
         * Kept so show can switch their enabled state each time the menu appears.
         */
        JMenuItem changeSpeed;
        JMenuItem changeSpeedPlot;

        /**
         * Constructor for SFBMovingGamePieceMenu
         * 
         * @param aPiece
         */
        public SFBMovingGamePieceMenu(GamePieceAttributes aPiece) {
            super(aPiece);

            JMenuItem menuItem;
            // add Change Speed...
            menuItem = new JMenuItem("Change Speed...");
            menuItem.addActionListener(new ChangeSpeed());
            menuItem.setActionCommand(ACTION_CHANGE_SPEED);
            changeSpeed = menuItem;
            add(menuItem);

            // add Change Plot...
            menuItem = new JMenuItem("Change Speed Plot...");
            menuItem.addActionListener(new ChangeSpeedPlot());
            menuItem.setActionCommand(ACTION_CHANGE_SPEED_PLOT);
            changeSpeedPlot = menuItem;
            add(menuItem);
            // Adjust the marked menu stuff for the SFB stuff.
            JCheckBoxMenuItem mark = (JCheckBoxMenuItem) MenuUtil.findActionItem(this, "TOGGLE_MARKED");
            if (mark != null)
                mark.setText("Cloaked?");
        }

        /**
         * Submenus get a SetState listener that re-checks ownership whenever they are selected.
         */
        public MenuListener createMenuListener(JMenu aMenu) {
            return (new SetState(aMenu, getGamePiece()));
        }

        @Override
        public void show(Component invoker, int x, int y) {
            // Enablement is recomputed on every show, after the base class has set up its items,
            // so a change of owner is reflected the next time the menu opens.
            super.show(invoker, x, y);
            boolean rv = getGamePiece().isLocalOwner();
            changeSpeed.setEnabled(rv);
            changeSpeedPlot.setEnabled(rv);
        }

        /**
         * Finds the speed items in the submenu by their action commands, so those commands must
         * match the constants below.
         */
        public class SetState extends FacingGamePiece.FacingGamePieceMenu.SetState {
            JMenuItem changeSpeed;
            JMenuItem changeSpeedPlot;

            /**
             * Constructor for SetState
             * 
             */
            public SetState(JMenu aMenu, GamePiece aPiece) {
                super(aMenu, aPiece);
                changeSpeed =
                        (JMenuItem) UIUtil.findActionItem(aMenu.getMenuComponents(),
                                SFBMovingGamePiece.ACTION_CHANGE_SPEED_PLOT);
                changeSpeedPlot =
                        (JMenuItem) UIUtil.findActionItem(aMenu.getMenuComponents(),
                                SFBMovingGamePiece.ACTION_CHANGE_SPEED);

            }

            @Override
            public void menuSelected(MenuEvent e) {
                super.menuSelected(e);
                // Ownership is read from the enclosing menu's piece on every selection rather than
                // being cached.
                boolean rv = SFBMovingGamePieceMenu.this.getGamePiece().isLocalOwner();
                changeSpeed.setEnabled(rv);
                changeSpeedPlot.setEnabled(rv);
            }
        }
    }

    /**
     * Action command used both to tag the menu item and to find it again in SetState.
     */
    public static String ACTION_CHANGE_SPEED = "ACTION_CHANGE_SPEED";
    class ChangeSpeed implements ActionListener {
        @Override
        public void actionPerformed(ActionEvent e) {
            // Ownership is checked again when the action runs, so a non-owner only gets a message
            // and the speed is left unchanged.
            if (!isLocalOwner()) {
                // Pop a warning into the screen
                JOptionPane.showMessageDialog(SFBMovingGamePiece.this.notifyParentComponent(),
                        "Sorry but only the owner can change the speed of " + "this piece");
                return;
            }
            // The panel starts from the actual speed. On OK the chosen speed replaces it, and any
            // exception while reading it leaves the old speed in place.
            ChangeSpeedImpulseTablePanel panel =
                    new ChangeSpeedImpulseTablePanel((SFBPlugin) getGamePlugin(), getActualSpeed());
            if (JOptionPane.showConfirmDialog(notifyParentComponent(), panel, "New Speed",
                    JOptionPane.OK_CANCEL_OPTION) == JOptionPane.OK_OPTION) {
                try {
                    setActualSpeed(panel.getSpeed());
                }
                catch (Exception ex) {

                }
            }
        }
    }

    public static String ACTION_CHANGE_SPEED_PLOT = "ACTION_CHANGE_SPEED_PLOT";
    class ChangeSpeedPlot implements ActionListener {
        @Override
        public void actionPerformed(ActionEvent e) {
            if (!isLocalOwner()) {
                // Pop a warning into the screen
                JOptionPane.showMessageDialog(SFBMovingGamePiece.this.notifyParentComponent(),
                        "Sorry but only the owner can change the speed of " + "this piece");
                return;
            }

            // The dialog is given the stored plot, the board's current impulse, the movement cost
            // and the impulse flag. Its results are read as soon as the constructor returns.
            ChangeSpeedPlotDlg dlg =
                    new ChangeSpeedPlotDlg(notifyFrame(), "Change Speed", getSpeedPlot(),
                            ((SFBGameBoard) getGameBoard()).getCurrentImpulse(), getMovementCost(), getUseImpulse());
            // The change cost is charged through markBttyUse before the plot is read, whether or
            // not a new plot came back.
            markBttyUse(dlg.getChangeCost());
            String plot = dlg.getSpeedPlot();
            // A null plot leaves the stored speed plot unchanged.
            if (plot != null) {
                setSpeedPlot(plot);
            }
        }
    }

    /**
     * Prompt for a movable piece
     */
    protected GamePiecePromptDlg getPromptDlg(Frame aParent, GameController aController) {
        // Supplies the moving-unit prompt dialog, bound to this piece and the given controller.
        return (new SFBMovingPromptDlg(aParent, "Moving Unit", aController, this));
    }

    @Override
    protected GamePiecePopupMenu createPopupMenu() {
        // The popup is built from this piece's attributes, which supply the piece whose ownership
        // controls the speed items.
        return (new SFBMovingGamePieceMenu(attribs));
    }

    @Override
    protected GamePieceAttributes createAttributes() {
        // Creates the attributes type that every cast in this class depends on.
        return (new SFBMovingGamePieceAttributes(this));
    }

}
