/*
 * Keeps the movement state of a moving game piece in its attribute map: speeds, a 32-slot
 * per-impulse speed plot with extra moves for each group of four impulses, move and side-slip
 * counters, a movement status code, and its drone racks, plasma racks and system boxes. Position
 * and facing changes arrive through changePiece events, which count moves, advance the status code
 * and classify each step as a slip, turn or straight move, while undo events roll the status back.
 * setBaseSpeed must run before the impulse queries, because it builds the plot and extra-move
 * arrays they read. cancelMove and addMoves replace those arrays with edited copies, and
 * owner-only operations check isLocal first.
 */
package gub.plugins.game.fc.gp;

import gub.event.PieceEvent;
import gub.gp.FacingGamePieceAttributes;
import gub.gp.GamePiece;
import gub.gp.GamePieceAttributes;
import gub.plugins.game.fc.FCPlugin;
import gub.plugins.game.fc.SSD;
import gub.plugins.game.fc.SystemBoxStatus;
import gub.plugins.game.fc.expendable.ExpendableBox;
import gub.plugins.game.fc.expendable.ExpendableTypeDef;
import gub.plugins.game.sfb.SFBPlugin;

import java.awt.Point;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Vector;

import pd.pfranz.map.BoardLocation;
import pd.pfranz.util.ValueUtil;

public class FCMovingGamePieceAttributes extends FCBaseGamePieceAttributes {
    final static long serialVersionUID = 6677168130568991011L;
    final static String[] EMPTY_SPEED_PLOT = new String[0];
    /**
     * Marker stored in a speed-plot slot to tell a cancelled move apart from a null slot (no move)
     * and from a speed label.
     */
    final static String MOVE_CANCELLED = "CANCELLED";

    public FCMovingGamePieceAttributes(GamePiece gp) {
        super(gp);
    }

    /**
     * Current speed is kept as a formatted string ("00"), not a number, and moved_this_turn starts
     * true.
     */
    protected void initAttributes() {
        super.initAttributes();
        setAttribute("moved_this_turn", true);
        setAttribute("initial_tractor_speed", new Integer(0));
        setAttribute("previous_speed", new Integer(0));
        setAttribute("base_speed", new Integer(0));
        setAttribute("current_speed", "00");
        setAttribute("movement_cost", new Double(0.0));
        setAttribute("num_of_moves", new Integer(0));
        setAttribute("numDrone", new Integer(0));
        setAttribute("numPlasma", new Integer(0));
        setAttribute("numShuttle", new Integer(0));
        setAttribute("numFighter", new Integer(0));
        setAttribute("default_drone_speed", new Integer(24));
        setAttribute("turn_mode", "");
        setAttribute("use_impulse", false);
        setAttribute("num_of_side_slips", new Integer(0));
        setAttribute("movement_status", "");
        setAttribute("drone_racks", new Vector());
        setAttribute("plasma_racks", new Vector());
        setAttribute("plasma_launchers", new Vector());
        setAttribute("evasive_manuevers", Boolean.FALSE);
    }

    /**
     * "speed_status" is never stored; reading that key builds the value from the current speed,
     * for example "12 EM" while evasive maneuvers are on.
     */
    public synchronized Object getAttribute(String attribute) {
        if ("speed_status".equals(attribute)) {
            return getSpeedStatus();
        } else {
            return super.getAttribute(attribute);
        }
    }

    public Vector getInfoColumns() {
        Vector vector  = super.getInfoColumns();
        vector.addElement("current_speed");
        return vector;
    }

    /**
     * Board-location events drive the move count, the status code and slip tracking; current_speed
     * events drive the reverse and sitting-still flags.
     */
    protected void changePiece(PieceEvent e) {
        if ("boardLocation".equals(e.getAttribute())) {
            // Group moves and undos are not counted, and neither is a move whose old location is
            // (-1, -1).
            if (!e.isGroupChange() && !e.isUndo() && e.getOldValue() != null) {
                BoardLocation oldPosition = (BoardLocation) e.getOldValue();
                if (oldPosition.x != -1 || oldPosition.y != -1) {
                    incrementMoves();
                }
            }
            // Status codes advance as "" to "?", and "N" or "S" to "Y"; any other code, such as
            // "C", is left as it is.
            if (!e.isUndo()) {
                if ("".equals(getMovementStatus())) {
                    setMovementStatus("?");
                } else if ("N".equals(getMovementStatus())) {
                    setMovementStatus("Y");
                } else if ("S".equals(getMovementStatus())) {
                    setMovementStatus("Y");
                }
                // A side slip is tested first; otherwise the step counts as a turn only when the
                // facing differs from the saved facing.
                if (isShown()) {
                    if (SFBPlugin.isSideSlip((BoardLocation) e.getOldValue(), (BoardLocation)e.getNewValue(), getFacing())) {
                        notifySlip((BoardLocation) e.getOldValue());
                    } else {
                        if (getSavedFacing() != getFacing()) {
                            notifyTurn((BoardLocation) e.getOldValue());
                        } else {
                            notifyStraight((BoardLocation) e.getOldValue());
                        }
                    }
                }
            } else {
                // Undo walks the status back only from "?" to "" and from "Y" to "N".
                if ("?".equals(getMovementStatus())) {
                    setMovementStatus("");
                } else if ("Y".equals(getMovementStatus())) {
                    setMovementStatus("N");
                }
            }
        } else if ("current_speed".equals(e.getAttribute()) && e.getNewValue() != null && isLocal()) {
            String newSpeed = (String)e.getNewValue();
            setMovingInReverse(ValueUtil.getDirtyIntValue(newSpeed) < 0);
            setSittingStill("".equals(newSpeed));
        }
    }

    /**
     * Slips accumulate while turns and straight moves reset the count, so the count is the number
     * of slips since the last turn or straight move.
     */
    public void notifySlip(BoardLocation oldlocation) {
        incrementSideSlips();
        System.out.println("notifySS: num of ss = " + getNumOfSideSlips());
    }

    public void notifyTurn(BoardLocation oldlocation) {
        resetSideSlips();
    }

    public void notifyStraight(BoardLocation oldlocation) {
        resetSideSlips();
        System.out.println("notifyStraight: num of ss = " + getNumOfSideSlips());
    }

    /**
     * True only when no slip has been made since the last turn or straight move.
     */
    public boolean isSideSlipModeSatisfied() {
        return getNumOfSideSlips() == 0;
    }

    public void incrementSideSlips() {
        setNumOfSideSlips(getNumOfSideSlips() + 1);
    }

    public void resetSideSlips() {
        setNumOfSideSlips(0);
    }

    public void setNumOfSideSlips(int i) {
        setAttribute("num_of_side_slip", new Integer(i));
    }

    public int getNumOfSideSlips() {
        return getIntAttribute("num_of_side_slip", 0);
    }

    /**
     * The change test runs before super.setBoardLocation, because afterwards the old location can
     * no longer be compared; a null location never sets the moved flag.
     */
    public void setBoardLocation(BoardLocation bl) {
        boolean changed = false;
        if (bl != null && !bl.equals(getBoardLocation())) {
            changed = true;
        }
        super.setBoardLocation(bl);
        if (changed) {
            setMovedThisTurn(true);
        }
    }

    /**
     * As with location, the moved flag is set only when the facing really changes.
     */
    public void setFacing(int facing) {
        boolean changed = facing != getFacing();
        super.setFacing(facing);
        if (changed) {
            setMovedThisTurn(true);
        }
    }

    /**
     * A group restore leaves num_of_moves alone, while a single-piece restore rolls it back to the
     * saved count; the moved flag is always cleared.
     */
    protected void restoreBoardLocationInfo(GamePieceAttributes.SavePositionInfo spi) {
        super.restoreBoardLocationInfo(spi);
        if (!isGroupChange()) {
            undoAttribute("num_of_moves", new Integer(((FCSavePositionInfo)spi).getNumOfMoves()));
        }
        setMovedThisTurn(false);
    }

    /**
     * The move count goes into the snapshot so that restoreBoardLocationInfo can roll it back.
     */
    public GamePieceAttributes.SavePositionInfo getBoardLocationInfo() {
        return new FCSavePositionInfo(getBoardLocation(),
                                      getFacing(), getNumOfMoves());
    }

    /**
     * Reads, increments and stores a per-prefix counter; for example, prefix "Drone" with numDrone
     * at 0 stores 1 and returns 1, and the next call returns 2.
     */
    public int getNextPrefixNum(String attrPrefix) {
        String attrName = "num" + attrPrefix;
        int i = getIntAttribute(attrName, 0);
        setIntAttribute(attrName, ++i);
        return i;
    }

    public int getTotalBoxes() {
        return getIntAttribute("total_boxes", 0);
    }
    public void setTotalBoxes(int i) {
        setAttribute("total_boxes", new Integer(i));
    }

    public int getDefaultDroneSpeed() {
        return getIntAttribute("default_drone_speed", 24);
    }
    public void setDefaultDroneSpeed(int speed) {
        setAttribute("default_drone_speed", new Integer(speed));
    }

    /**
     * A missing boxes_left attribute counts as 0.
     */
    public int getBoxesLeft() {
        if (getAttribute("boxes_left") == null) {
            return 0;
        } else {
            return ((Integer)getAttribute("boxes_left")).intValue();
        }
    }
    public void setBoxesLeft(int left) {
        setAttribute("boxes_left", new Integer(left));
    }

    /**
     * A null current speed passes through as null, without the EM suffix.
     */
    public String getSpeedStatus() {
        String speed = getCurrentSpeed();
        if (speed == null) {
            return null;
        }
        if (isEvasiveManuevers()) {
            return speed + " EM";
        } else {
            return speed;
        }
    }

    public boolean isEvasiveManuevers() {
        return getBooleanAttribute("evasive_manuevers", false);
    }
    /**
     * Throws IllegalArgumentException on any side but the owner's, before anything is stored.
     */
    public void setEvasiveManuevers(boolean em) {
        if (!isLocal()) {
            throw new IllegalArgumentException("Sorry only the owner can change the EM status.");
        }
        setAttribute("evasive_manuevers", em);
    }

    public int getBaseSpeed() {
        return getIntAttribute("base_speed", 0);
    }
    /**
     * The order matters: the plot is rebuilt from the new base speed first, which also discards
     * cancelled slots and added moves, and only then is the current speed set.
     */
    public void setBaseSpeed(int speed) {
        setAttribute("base_speed", new Integer(speed));
        createSpeedPlot();
        setCurrentSpeed(speed);
    }

    public String getCurrentSpeed() {
        return getStringAttribute("current_speed", "00");
    }
    public void setCurrentSpeed(String currentspeed) {
        setAttribute("current_speed", currentspeed);
    }

    /**
     * -1 becomes the literal "Stopped", which isStopped checks for; any other value is formatted
     * with the plugin's speed format.
     */
    public void setCurrentSpeed(int currentspeed) {
         NumberFormat speedDigits = FCPlugin.getSpeedFormat();
        if (currentspeed == -1) {
            setCurrentSpeed("Stopped");
        } else {
            setCurrentSpeed(speedDigits.format(currentspeed));
        }
    }

    public boolean isStopped() {
        return "Stopped".equals(getCurrentSpeed());
    }

    public void setPreviousSpeed(int lastturnspeed) {
        setAttribute("previous_speed", new Integer(lastturnspeed));
    }
    public int getPreviousSpeed() {
        return getIntAttribute("previous_speed", 0);
    }

    public void setUseImpulse(boolean turnmode) {
        setAttribute("use_impulse", turnmode);
    }
    public boolean getUseImpulse() {
        return getBooleanAttribute("use_impulse", false);
    }

    /**
     * The range check (0–31) runs before the null-plot check; true only when the slot holds a
     * speed label, so both null and cancelled slots give false.
     */
    public boolean movesImpulse(int impulse) {
        String[] pulses = getSpeedPlot();
        if (impulse < 0 || impulse >= FCPlugin.NUM_OF_IMPULSES) {
            throw new IllegalArgumentException("Impulse Number needs to be less than 32");
        }
        if (pulses == null) {
            return false;
        }
        if (MOVE_CANCELLED.equals(pulses[impulse])) {
            return false;
        }
        return pulses[impulse] != null;
    }

    /**
     * Checks run in this order: owner, range, no plot (silent return), already cancelled, nothing
     * to cancel. A cancellation then counts as a move, sets status "C" and the moved flag, and
     * stores a copy of the plot instead of changing the stored array.
     */
    public void cancelMove(int impulse) {
        String[] pulses = getSpeedPlot();
        if (!isLocal()) {
            throw new IllegalArgumentException("Sorry only the owner can cancel moves.");
        }
        if (impulse < 0 || impulse >= FCPlugin.NUM_OF_IMPULSES) {
            throw new IllegalArgumentException("Impulse Number needs to be less than 32");
        }
        if (pulses == null) {
            return;
        }
        if (MOVE_CANCELLED.equals(pulses[impulse])) {
            throw new IllegalArgumentException("Movement already cancelled");
        }
        if (pulses[impulse] == null) {
            throw new IllegalArgumentException("No movement to cancel");
        }
        String[] newPulses = new String[pulses.length];
        System.arraycopy(pulses, 0, newPulses, 0, pulses.length);
        newPulses[impulse] = MOVE_CANCELLED;
        incrementMoves();
        setMovementStatus("C");
        setMovedThisTurn(true);
        setSpeedPlot(newPulses);
    }

    public void allocateMoves(int impulse) {
    }

    /**
     * Adds moves to one group of four impulses. The impulse must start a group (0, 4, 8 … 28), and
     * base moves plus new moves plus moves already added to that group may not exceed 4. For
     * example, at impulse 8 (group 2) with 2 base moves and 1 already added, adding 1 passes and
     * adding 2 fails.
     */
    public void addMoves(int impulse, int moves) {
        String[] pulses = getSpeedPlot();
        // The extra-move array is read before the owner and range checks, but it is only used
        // after them.
        int[] extraMoves = getExtraMoves();
        if (!isLocal()) {
            throw new IllegalArgumentException("Sorry only the owner can add moves");
        }
        if (isStopped()) {
            throw new IllegalArgumentException("You can not accelerate from being stopped");
        }
        if (impulse < 0 || impulse >= FCPlugin.NUM_OF_IMPULSES) {
            throw new IllegalArgumentException("Impulse Number needs to be less than 32");
        }
        if ((impulse % 4) > 0) {
            throw new IllegalArgumentException("Sub Pulse Number needs to be " +
                                               1 + ". It is " + ((impulse % 4) + 1));
        }
        // With no plot or no move pattern for the base speed, nothing is added and no error is
        // raised.
        if (pulses == null) {
            return;
        }
        FCPlugin.SubPulseMoves startMoves = FCPlugin.getPulseMoves(getBaseSpeed());
        if (startMoves == null) {
            return;
        }
        if (startMoves.getNumOfMoves() + moves + extraMoves[impulse / 4] > 4) {
            throw new IllegalArgumentException("Number of Additional Moves is greater than the number available.");
        }
        // The move pattern for the raised speed marks which impulses in the group get the label
        // "base+moves"; slots where the pattern is zero keep their old entry.
        FCPlugin.SubPulseMoves plottedMoves = FCPlugin.getMoves(Math.abs(startMoves.getPulseSpeed()) + moves);
        String[] newPulses = new String[pulses.length];
        int[] newExtraMoves = new int[extraMoves.length];
        System.arraycopy(pulses, 0, newPulses, 0, pulses.length);
        System.arraycopy(extraMoves, 0, newExtraMoves, 0, extraMoves.length);
        int[] sumPlottedMoves = plottedMoves.getMoves();
        NumberFormat speedDigits = FCPlugin.getSpeedFormat();
        String impSpeed = speedDigits.format(getBaseSpeed()) + "+" + moves;
        for (int i = 0; i < sumPlottedMoves.length; i++) {
            if (sumPlottedMoves[i] > 0) {
                newPulses[impulse + i] = impSpeed;
            }
        }
        // Works on copies, so the stored plot and extra-move arrays are replaced, not edited in
        // place.
        newExtraMoves[impulse / 4] += moves;
        setSpeedPlot(newPulses);
        setExtraMoves(newExtraMoves);
    }

    /**
     * Unlike movesImpulse, a missing plot returns null before the range check; a cancelled slot
     * also reads as null.
     */
    public String getImpulseSpeed(int impulse) {
        String[] pulses = getSpeedPlot();
        if (pulses == null) {
            return null;
        }
        if (impulse < 0 || impulse >= FCPlugin.NUM_OF_IMPULSES) {
            throw new IllegalArgumentException("Impulse Number needs to be less than 32");
        }
        if (MOVE_CANCELLED.equals(pulses[impulse])) {
            return null;
        }
        return pulses[impulse];
    }

    /**
     * False when there is no plot; the range check follows the null check.
     */
    public boolean wasMoveCancelled(int impulse) {
        String[] pulses = getSpeedPlot();
        if (pulses == null) {
            return false;
        }
        if (impulse < 0 || impulse >= FCPlugin.NUM_OF_IMPULSES) {
            throw new IllegalArgumentException("Impulse Number needs to be less than 32");
        }
        return MOVE_CANCELLED.equals(pulses[impulse]);
    }

    /**
     * The label comes from the base speed and the group's extra moves, not from the plot; for
     * example, impulse 13 falls in group 3, and with 2 extra moves there the result is the
     * formatted base plus "+2".
     */
    public String getSpeed(int impulse) {
        int[] extraMoves = getExtraMoves();
        if (impulse < 0 || impulse >= FCPlugin.NUM_OF_IMPULSES) {
            throw new IllegalArgumentException("Impulse Number needs to be less than 32");
        }
        NumberFormat speedDigits = FCPlugin.getSpeedFormat();
        if (extraMoves == null || extraMoves[impulse / 4] == 0) {
            return speedDigits.format(getBaseSpeed());
        } else {
            return speedDigits.format(getBaseSpeed()) + "+" + extraMoves[impulse / 4];
        }
    }

    /**
     * A stopped speed (-1) is plotted as 0. Impulses are passed 1-based (1–32) to
     * doesSpeedMoveThisImpulse and stored 0-based, and the extra moves start at zero for all eight
     * groups of four.
     */
    protected void createSpeedPlot() {
        int speed = getBaseSpeed();
        String[] speedPlot = new String[FCPlugin.NUM_OF_IMPULSES];
        int[] extraMoves = new int[8];
        NumberFormat speedDigits = FCPlugin.getSpeedFormat();
        if (speed == -1) {
            speed = 0;
        }
        String impSpeed = speedDigits.format(speed);
        for (int i = 0; i < FCPlugin.NUM_OF_IMPULSES; i++) {
            if (SFBPlugin.doesSpeedMoveThisImpulse(speed, i + 1, FCPlugin.NUM_OF_IMPULSES)) {
                speedPlot[i] = impSpeed;
            }
        }
        setSpeedPlot(speedPlot);
        setExtraMoves(extraMoves);
    }

    public void setSpeedPlot(String[] pulses) {
        setAttribute("speed_plot", pulses);
    }
    public String[] getSpeedPlot() {
        return (String[])getAttribute("speed_plot");
    }

    public void setExtraMoves(int[] extraMoves) {
        setAttribute("extra_moves", extraMoves);
    }
    public int[] getExtraMoves() {
        return (int[])getAttribute("extra_moves");
    }

    public void setInitialTractorSpeed(int speed) {
        setAttribute("initial_tractor_speed", new Integer(speed));
    }
    public int getInitialTractorSpeed() {
        return getIntAttribute("initial_tractor_speed", 0);
    }

    public void setNumOfMoves(int num_of_moves) {
        setAttribute("num_of_moves", new Integer(num_of_moves));
    }
    public int getNumOfMoves() {
        return getIntAttribute("num_of_moves", 0);
    }
    public void incrementMoves() {
        setNumOfMoves(getNumOfMoves() + 1);
    }
    public void decrementMoves() {
        setNumOfMoves(getNumOfMoves() - 1);
    }

    public boolean getMovedThisTurn() {
        return getBooleanAttribute("moved_this_turn", true);
    }
    public void setMovedThisTurn(boolean turn) {
        setAttribute("moved_this_turn", turn);
    }

    public String getMovementStatus() {
        return getStringAttribute("movement_status", "");
    }
    public void setMovementStatus(String newMovementStatus) {
        setAttribute("movement_status", newMovementStatus);
    }

    /**
     * A Double is read directly; a String value is parsed and written back as a Double, falling
     * back to 1.0 if it cannot be parsed; any other type gives 1.0 and is left unchanged.
     */
    public double getMovementCost() {
        try {
            return getDoubleAttribute("movement_cost", 0.0);
        } catch (ClassCastException e) {
            if (getAttribute("movement_cost") instanceof String) {
                // The cost may be stored as a String; convert and store it as a Double
                Double cost = new Double(1.0);
                try {
                    cost = Double.valueOf(getStringAttribute("movement_cost", "1.0"));
                } catch (Throwable t) {
                }
                setAttribute("movement_cost", cost);
                return cost.doubleValue();
            } else {
                return 1.0;
            }
        }
    }

    public void setMovementCost(double cost) {
        setAttribute("movement_cost", new Double(cost));
    }

    /**
     * Collects the system boxes that may fire at target. Boxes whose kind is listed in
     * system_types are excluded. Any box used on gameturn is also excluded, unless gameturn is
     * negative. A box then passes the impulse-gap test if impulse_diff is negative, if it has
     * never been used, or if the gap expression reaches impulse_diff. Last, it must lie in its
     * firing arc.
     */
    public SystemBoxStatus[] findWeapons(int turn, int impulse, BoardLocation target, int gameturn, int impulse_diff, int[] system_types) {
        ArrayList results = new ArrayList();
        SystemBoxStatus[] boxes = getSystemBoxStatus();
        Point a = getGamePiece().getGameBoard().getCenterOfBoardLocation(target);
        Point b = getGamePiece().getGameBoard().getCenterOfBoardLocation(getBoardLocation());
        // The bearing is computed in board pixel coordinates, from the piece's hex center to the
        // target's, and compared with the facing angle in radians.
        double angle_to_target = Math.atan2(a.y - b.y, a.x - b.x);
        double facing_angle = getAngleBasedOnFacing(getFacing());
        facing_angle = Math.toRadians(facing_angle);
        if (boxes != null) {
            for (int i = 0; i < boxes.length; i++) {
                boolean exclude = false;
                for (int j = 0; j < system_types.length; j++) {
                    if (system_types[j] == boxes[i].getKind()) {
                        exclude = true;
                        break;
                    }
                }
                if (!exclude && (boxes[i].getLastUsedTurn() != gameturn || gameturn < 0)) {
                    if (impulse_diff < 0 ||
                        boxes[i].getLastUsedTurn() < 0 ||
                        (turn - boxes[i].getLastUsedTurn()) * FCPlugin.NUM_OF_IMPULSES - boxes[i].getLastUsedImpulse() + impulse >= impulse_diff) {
                        int arc = getFiringArc(boxes[i], true);
                        if (SSD.getFiringArcList(arc).isInArc(facing_angle, angle_to_target)) {
                            results.add(boxes[i]);
                        }
                    }
                }
            }
        }
        SystemBoxStatus[] returnvalue = new SystemBoxStatus[results.size()];
        results.toArray(returnvalue);
        return returnvalue;
    }

    public int getFiringArc(SystemBoxStatus stat, boolean apparent) {
        return 0;
    }

    public SystemBoxStatus[] getSystemBoxStatus() {
        return (SystemBoxStatus[])getAttribute("system_box_status");
    }
    public void setSystemBoxStatus(SystemBoxStatus[] boxes) {
        setAttribute("system_box_status", boxes);
    }

    /**
     * Returns the first box at grid cell (x, y), or null when there are no boxes or none matches.
     */
    public SystemBoxStatus findSystemBoxStatus(int x, int y) {
        SystemBoxStatus[] boxes = getSystemBoxStatus();
        if (boxes == null) {
            return null;
        }
        for (int i = 0; i < boxes.length; i++) {
            if (boxes[i].getX() == x && boxes[i].getY() == y) {
                return boxes[i];
            }
        }
        return null;
    }

    public void updateSystemBoxStatus() {
    }

    public void fireAdd(int kind, int x) {
    }

    /**
     * Launches the default anti-drone type from the first drone rack whose designator matches;
     * when no rack matches or there are no racks, nothing happens.
     */
    public void fireAdd(String rack) {
        ExpendableTypeDef droneType = FCPlugin.createDefaultAntiDrone();
        Vector racks = getDroneRacks();
        if (racks != null) {
            for (int i = 0; i < racks.size(); i++) {
                ExpendableBox rack2 = (ExpendableBox)racks.elementAt(i);
                if (rack.equals(rack2.getDesignator())) {
                    rack2.launch(droneType);
                    return;
                }
            }
        }
    }

    public void fireSystemBoxStatusChange() {
        firePieceChangeEvent("system_box_status");
    }

    public void useSystemBox(SystemBoxStatus boxStatus, String loading) {
    }

    public double costOfChangeSystemBoxState(SystemBoxStatus boxState,
                                             String loading,
                                             int max_capacity) {
        return 0.0;
    }

    /**
     * Linear search by designator; returns null when there are no racks, the designator is null,
     * or nothing matches.
     */
    public ExpendableBox getDroneRack(String designator) {
        Vector racks = getDroneRacks();
        if (racks == null || designator == null) {
            return null;
        }
        for (int i = 0; i < racks.size(); i++) {
            ExpendableBox rack = (ExpendableBox)racks.get(i);
            if (designator.equals(rack.getDesignator())) {
                return rack;
            }
        }
        return null;
    }

    public Vector getDroneRacks() {
        return (Vector)getAttribute("drone_racks");
    }
    public void setDroneRacks(Vector racks) {
        setAttribute("drone_racks", racks);
    }
    public void fireDroneRacksChange() {
        firePieceChangeEvent("drone_racks");
    }

    public Vector getPlasmaLaunchers() {
        return (Vector)getAttribute("plasma_launchers");
    }
    public void setPlasmaLaunchers(Vector launchers) {
        setAttribute("plasma_launchers", launchers);
    }
    public void firePlasmaLaunchersChange() {
        firePieceChangeEvent("plasma_launchers");
    }

    public Vector getPlasmaRacks() {
        return (Vector)getAttribute("plasma_racks");
    }
    public void setPlasmaRacks(Vector launchers) {
        setAttribute("plasma_racks", launchers);
    }
    public void firePlasmaRacksChange() {
        firePieceChangeEvent("plasma_racks");
    }

    /**
     * Same lookup as getDroneRack, over the plasma racks.
     */
    public ExpendableBox getPlasmaRack(String designator) {
        Vector racks = getPlasmaRacks();
        if (racks == null || designator == null) {
            return null;
        }
        for (int i = 0; i < racks.size(); i++) {
            ExpendableBox rack = (ExpendableBox)racks.get(i);
            if (designator.equals(rack.getDesignator())) {
                return rack;
            }
        }
        return null;
    }

    public boolean isNimble() {
        return false;
    }

    /**
     * Adds the move count to the location-and-facing snapshot, so that an undo restores
     * num_of_moves along with the position.
     */
    public static class FCSavePositionInfo
        extends FacingGamePieceAttributes.FacingSavePositionInfo {
        final static long serialVersionUID = -6943405968461730039L;
        int numOfMoves;

        public FCSavePositionInfo(BoardLocation bl, int facing, int numOfMoves) {
            super(bl, facing);
            this.numOfMoves = numOfMoves;
        }

        public int getNumOfMoves() {
            return numOfMoves;
        }
    }
}
