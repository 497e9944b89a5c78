/*
 * A ship's movement order for one turn: the order text, plus the flip, active sensor and evasive
 * action flags copied from the ship when the order is made. parseOrders splits text such as "2P3"
 * into Order steps, and getOrderCost checks the turn limits and prices the steps against the
 * ship's current speed. The attributes are transient, so after deserialization only id survives
 * and setAttrs must be called again before getOrderCost. main is a command-line check that prints
 * the parsed steps and the cost at speed 5.
 */
package gub.plugins.game.starmada;

import gub.gp.GamePieceAttributes;
import gub.plugins.game.starmada.gp.StarmadaShipGamePieceAttributes;

import java.io.Serializable;
import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MovementOrder implements Serializable {
    private static final long serialVersionUID = 4134798796091806342L;
    private boolean flip;
    private boolean activeSensor;
    private boolean evasiveAction;
    private String id;
    private String movementOrders;
    /**
     * Not serialized; id keeps the piece's identity so the attributes can be matched up again
     * after loading.
     */
    private transient GamePieceAttributes attrs;
    public static final int STRAIGHT = 0;
    public static final int TURN_PORT = 1;
    public static final int TURN_STARBOARD = 2;
    public static final int SLIP_LEFT = 3;
    public static final int SLIP_RIGHT = 4;
    public static final int U_TURN = 5;

    public MovementOrder(GamePieceAttributes attrs) {
        setAttrs(attrs);
        // Casting null is allowed, so a null piece just skips the flag copy; a piece of another
        // type throws ClassCastException.
        StarmadaShipGamePieceAttributes gp = (StarmadaShipGamePieceAttributes) attrs;
        if (gp != null) {
            setActiveSensor(gp.isActiveSensor());
            setFlip(gp.isFlippedOrientation());
            setEvasiveAction(gp.isEvasiveAction());
        }
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getMovementOrders() {
        return movementOrders;
    }

    public void setMovementOrders(String movementOrders) {
        this.movementOrders = movementOrders;
    }

    public GamePieceAttributes getAttrs() {
        return attrs;
    }

    public void setAttrs(GamePieceAttributes attrs) {
        // A null argument leaves the previous id in place while clearing attrs.
        if (attrs != null) {
            setId(attrs.getID());
        }
        this.attrs = attrs;
    }

    /**
     * One step of an order: the number written before the letter, and the move type that letter
     * selects.
     */
    static class Order {
        private int numOfMoves;
        private int typeOfMove;

        public int getNumOfMoves() {
            return numOfMoves;
        }

        public void setNumOfMoves(int numOfMoves) {
            this.numOfMoves = numOfMoves;
        }

        public int getTypeOfMove() {
            return typeOfMove;
        }

        public void setTypeOfMove(int typeOfMove) {
            this.typeOfMove = typeOfMove;
        }

        public String getTypeOfMoveAsString() {
            switch (getTypeOfMove()) {
            case STRAIGHT:
                return "";
            case TURN_PORT:
                return "P";
            case TURN_STARBOARD:
                return "S";
            case SLIP_LEFT:
                return "L";
            case SLIP_RIGHT:
                return "R";
            case U_TURN:
                return "U";
            default:
                return "";

            }
        }

        /**
         * Example: 2 moves with TURN_PORT prints "2P"; 0 moves prints just "P"; a STRAIGHT step of
         * 3 prints "3".
         */
        public String toString() {
            if (getNumOfMoves() == 0) {
                return getTypeOfMoveAsString();
            } else {
                return getNumOfMoves() + getTypeOfMoveAsString();
            }
        }
    }

    /**
     * Returns 0 for no orders; otherwise it counts the moves, slips, turns and U-turns, rejects
     * illegal combinations with InvalidParameterException, and picks a cost formula by the turn
     * pattern. Example at speed 5: "3" costs |5-3| = 2.
     */
    public int getOrderCost() {
        if (getMovementOrders() == null) {
            return 0;
        }
        int retVal = 0;

        // Uppercasing lets lowercase letters such as "2p" be read as orders.
        String tmpOrders = getMovementOrders().toUpperCase();
        List orders = parseOrders(tmpOrders);
        int totalMoves = 0;
        int numOfPorts = 0;
        int numOfStarboards = 0;
        int numOfUs = 0;
        int numOfSlips = 0;
        // port keeps the first turn of either side and station the second; only station's move
        // count is used, in the one-port-one-starboard case.
        Order port = null;
        Order station = null;
        // From here on, the order needs attributes of this type; with null attrs the cost branches
        // below fail.
        StarmadaShipGamePieceAttributes sa = (StarmadaShipGamePieceAttributes) getAttrs();
        for (Iterator orderIterator = orders.iterator(); orderIterator
                .hasNext();) {
            Order order = (Order) orderIterator.next();
            totalMoves += order.getNumOfMoves();
            switch (order.getTypeOfMove()) {
            case TURN_PORT:
                numOfPorts++;
                if (port == null) {
                    port = order;
                } else if (station == null) {
                    station = order;
                }
                break;
            case TURN_STARBOARD:
                numOfStarboards++;
                if (port == null) {
                    port = order;
                } else if (station == null) {
                    station = order;
                }
                break;
            case SLIP_LEFT:
            case SLIP_RIGHT:
                numOfSlips++;
                // A slip adds a move here and is also added again through numOfSlips: "2L2" at
                // speed 5 gives totalMoves 5, slips 1, cost |5-5|+1 = 1.
                totalMoves += 1;
                break;
            case U_TURN:
                numOfUs++;
                break;
            }

        }
        // Rule checks run before any cost is computed, so an illegal order never returns a number.
        if (numOfUs > 1) {
            throw new InvalidParameterException("No More than 1 U Turn per turn");
        } else if ((numOfPorts + numOfStarboards) > 2) {
            throw new InvalidParameterException("No More than 2 Turns per turn");
        } else if ((numOfPorts + numOfStarboards) > 0 && numOfUs > 0) {
            throw new InvalidParameterException("U Turn can not be used with a normal turn");
        } else if (numOfUs == 1) {
            // U-turn: "2U" at speed 5 gives totalMoves 2 and a cost of 2+5 = 7.
            retVal = totalMoves + sa.getCurrentSpeed() + numOfSlips;
        } else if (numOfPorts == 0 && numOfStarboards == 0 && numOfUs == 0) {
            retVal = Math.abs(sa.getCurrentSpeed() - totalMoves) + numOfSlips;
        } else if (numOfPorts == 2  && numOfStarboards == 0) {
            // Two turns to the same side: "1P2P" at speed 5 gives totalMoves 3 and a cost of 5+3 =
            // 8.
            retVal = (sa.getCurrentSpeed() + totalMoves) + numOfSlips;
        } else if (numOfPorts == 0 && numOfStarboards == 2) {
            retVal = (sa.getCurrentSpeed() + totalMoves) + numOfSlips;
        } else if (numOfPorts == 0 && numOfStarboards == 1) {
            // A single turn costs the larger of moves and speed: "2S" at speed 5 costs 5, and "7S"
            // costs 7.
            retVal = (Math.max(totalMoves, sa.getCurrentSpeed())) + numOfSlips;
        } else if (numOfPorts == 1 && numOfStarboards == 0) {
            retVal = (Math.max(totalMoves, sa.getCurrentSpeed())) + numOfSlips;
        } else if (numOfPorts == 1 && numOfStarboards == 1) {
            // One turn each way: "2P3S" at speed 5 gives totalMoves 5 and station 3S, so the cost
            // is |5-5|+0+3 = 3.
            retVal = (Math.abs(sa.getCurrentSpeed() - totalMoves)) + numOfSlips + station.getNumOfMoves();
        }
        return retVal;
    }

    /**
     * Digits build up in a buffer until a move letter closes a step with them, and leftover digits
     * at the end become a STRAIGHT step: "2P3" gives [2P, 3]. Any other character, such as a
     * lowercase letter, stays in the buffer and makes Integer.valueOf throw NumberFormatException.
     */
    public static List<Order> parseOrders(String tmpOrders) {
        StringBuilder orderString = new StringBuilder(tmpOrders);
        StringBuilder tmp = new StringBuilder();
        List retVal = new ArrayList();
        for (int i = 0; i < orderString.length(); i++) {
            char c = orderString.charAt(i);
            if (c == 'P' || c == 'S' || c == 'L' || c == 'R' || c == 'U') {
                Order action = new Order();
                String tmpNum = tmp.toString().trim();
                // A letter with no digits before it, as in "P", gives a step of 0 moves; the
                // buffer is only reset when it held digits.
                if (tmpNum.length() > 0) {
                    action.setNumOfMoves(Integer.valueOf(tmpNum));
                    tmp = new StringBuilder();
                }
                retVal.add(action);
                if (c == 'P') {
                    action.setTypeOfMove(TURN_PORT);
                } else if (c == 'S') {
                    action.setTypeOfMove(TURN_STARBOARD);
                } else if (c == 'L') {
                    action.setTypeOfMove(SLIP_LEFT);
                } else if (c == 'R') {
                    action.setTypeOfMove(SLIP_RIGHT);
                } else if (c == 'U') {
                    action.setTypeOfMove(U_TURN);
                }
            } else {
                tmp.append(c);
            }

        }
        // Whitespace-only leftovers are ignored, so "2P " ends with just the turn.
        if (tmp.toString().trim().length() > 0) {
            Order order = new Order();
            order.setNumOfMoves(Integer.valueOf(tmp.toString().trim()));
            order.setTypeOfMove(STRAIGHT);
            retVal.add(order);

        }
        return retVal;

    }

    public boolean isFlip() {
        return flip;
    }

    public void setFlip(boolean flip) {
        this.flip = flip;
    }

    public boolean isActiveSensor() {
        return activeSensor;
    }

    public void setActiveSensor(boolean activeSensor) {
        this.activeSensor = activeSensor;
    }

    public boolean isEvasiveAction() {
        return evasiveAction;
    }

    public void setEvasiveAction(boolean evasiveAction) {
        this.evasiveAction = evasiveAction;
    }

    /**
     * Expects the order text as the first argument and fails without one; the raw argument goes to
     * parseOrders directly, so lowercase letters are rejected here, while getOrderCost uppercases
     * them.
     */
    public static void main(String[] args) {
        for (Iterator orderIterator = parseOrders(args[0]).iterator(); orderIterator
                .hasNext();) {
            MovementOrder.Order order = (MovementOrder.Order) orderIterator
                    .next();
            System.out.println("Order: " + order.toString());
        }
        // A bare ship at speed 5 is enough for getOrderCost, which only reads the current speed
        // from it.
        StarmadaShipGamePieceAttributes sa = new StarmadaShipGamePieceAttributes(null);
        sa.setCurrentSpeed(5);
        MovementOrder mo = new MovementOrder(sa);
        mo.setMovementOrders(args[0]);
        try
        {
            System.out.println("Total Cost = " + mo.getOrderCost());
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
