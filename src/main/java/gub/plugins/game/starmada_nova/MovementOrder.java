/*
 * Holds one unit's movement order string plus three UI flags, and prices that order in movement
 * points. The constructor copies the flags from the ship's attributes, and setAttrs copies the
 * ship's ID, so the ID survives serialization while the transient attributes do not. getOrderCost
 * calls parseOrders to split the string into Order entries, enforces the turn limits, then picks a
 * cost formula from the mix of turns and the ship's current speed. main is a console harness that
 * parses its first argument and prices it at speed 5.
 */
package gub.plugins.game.starmada_nova;

import gub.gp.GamePieceAttributes;
import gub.plugins.game.starmada_nova.gp.StarmadaShipGamePieceAttributes;

import java.io.Serializable;
import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.List;

public class MovementOrder implements Serializable
{
  
  private static final long serialVersionUID = -4057774741697209366L;
  private String id;

  private String movementOrders;
  /**
   * Transient: after deserialization this is null until setAttrs is called again, and getOrderCost
   * needs it for the current speed.
   */
  private transient GamePieceAttributes attrs;
  
  /**
   * These flags are set from the ship at construction and afterwards change only through their
   * setters; nothing in this class writes them back to the attributes.
   */
  private boolean flip;
  private boolean activeSensor;
  private boolean evasiveAction;

  public MovementOrder(GamePieceAttributes gpa)
  {
    super();
    setAttrs(gpa);
    // A null argument passes the cast and skips the flag copy; an argument of any other attributes
    // type throws ClassCastException here.
    StarmadaShipGamePieceAttributes sgpa = (StarmadaShipGamePieceAttributes)gpa;
    if(sgpa != null) {
      setActiveSensor(sgpa.isActiveSensor());
      setFlip(sgpa.isFlippedOrientation());
      setEvasiveAction(sgpa.isEvasiveAction());
    }
  }

  public String getId()
  {
    return id;
  }

  public void setId(String id)
  {
    this.id = id;
  }

  public String getMovementOrders()
  {
    return movementOrders;
  }

  public void setMovementOrders(String movementOrders)
  {
    this.movementOrders = movementOrders;
  }

  public GamePieceAttributes getAttrs()
  {
    return attrs;
  }

  public void setAttrs(GamePieceAttributes attrs)
  {
    if(attrs != null) {
      setId(attrs.getID());
    }
    
    this.attrs = attrs;
  }

  /**
   * Precondition: attrs must be set, because every cost branch reads the current speed. Orders
   * that break the turn limits throw InvalidParameterException, which the table model shows as
   * Illegal.
   */
  public int getOrderCost()
  {
    if(getMovementOrders() == null) {
      return 0;
    }

    // re-parse here :/
    int total = 0;
    // Upper-cased because parseOrders recognises only capital letters; any other character is
    // collected as a digit and makes Integer.valueOf throw.
    List<Order> orders = parseOrders(getMovementOrders().toUpperCase());
    
    int totalStraightMoves = 0;
    int numPortTurns = 0;
    int numStarboardTurns = 0;
    int numUturns = 0;
    
    int totalSlipMoves = 0;
    
    StarmadaShipGamePieceAttributes attrs = (StarmadaShipGamePieceAttributes)getAttrs();
    
    Order firstTurn = null;
    Order secondTurn = null;
    for(Order o : orders) {
      // Every order's count is added, including a count written before a turn or slip letter, so
      // in 2P3 both the 2 and the 3 count as straight moves.
      totalStraightMoves += o.getNumOfMoves();
      switch(o.getTypeOfMove()) {
        case TURN_PORT :
          numPortTurns++;
          // Only the first two turns are recorded; secondTurn is read only in the
          // one-port-one-starboard case.
          if(firstTurn == null) {
            firstTurn = o;
          } else if(secondTurn == null) {
            secondTurn = o;
          }
          
        break;
        
        case TURN_STARBOARD :
          numStarboardTurns++;
          if(firstTurn == null) {
            firstTurn = o;
          } else if(secondTurn == null) {
            secondTurn = o;
          }
        break;
        
        case U_TURN:
          numUturns++;
        break;
        
        case SLIP_LEFT:
        case SLIP_RIGHT:
          // A slip costs a move and is charged again through totalSlipMoves, so at speed 5 the
          // order 2L gives 3 straight moves and 1 slip, for a cost of |5-3| + 1 = 3.
          totalStraightMoves++; // a slip counts as a move
          totalSlipMoves++;  // and the slip
        break;
      }
    }

    // The checks run after counting, so a rejected order is never priced; together with them, the
    // branches below cover every remaining mix of turns.
    if(numUturns > 1) {
      throw new InvalidParameterException("No More than 1 U Turn per turn");
    }
    if( (numPortTurns + numStarboardTurns) > 2 ) {
      throw new InvalidParameterException("No More than 2 Turns per turn");
    }
    if( (numPortTurns + numStarboardTurns) > 0 && numUturns > 0 ) {
      throw new InvalidParameterException("U Turn can not be used with a normal turn");
    }

    // U-turn is by itself
    if(numUturns == 1) {
      // At speed 5, 2U1 has 3 straight moves and costs 3 + 5 = 8.
      total = totalStraightMoves + attrs.getCurrentSpeed() + totalSlipMoves;
    } else if (numPortTurns == 0 && numStarboardTurns == 0 && numUturns == 0) {
      // only straight moves
      total = Math.abs(attrs.getCurrentSpeed() - totalStraightMoves) + totalSlipMoves;
    } else if(numPortTurns == 2 && numStarboardTurns == 0) {
      // two port turn
      total = attrs.getCurrentSpeed() + totalStraightMoves + totalSlipMoves;
    } else if(numPortTurns == 0 && numStarboardTurns == 2) {
      // two starboard turn
      total = attrs.getCurrentSpeed() + totalStraightMoves + totalSlipMoves;
    } else if(numPortTurns == 0 && numStarboardTurns == 1) { // one starboard turn
      
      // With one turn the cost is the larger of moves and speed: at speed 5, both 2P3 and 2P1 cost
      // 5.
      total = Math.max(totalStraightMoves, attrs.getCurrentSpeed()) + totalSlipMoves;
      
    } else if(numPortTurns == 1 && numStarboardTurns == 0) {  // one port turn
      
      total = Math.max(totalStraightMoves, attrs.getCurrentSpeed()) + totalSlipMoves;
      
    } else if(numPortTurns == 1 && numStarboardTurns == 1) {

      // the speed diff + the moves before the second turn
      total = Math.abs(attrs.getCurrentSpeed() - totalStraightMoves) + totalSlipMoves + secondTurn.getNumOfMoves();
      
    }
    // At speed 5, 1P2S1 has 4 straight moves and secondTurn 2S, so it costs |5-4| + 2 = 3. A
    // straight-only order 3 costs |5-3| = 2, and an empty string costs the full 5.
    return total;
  }
  
  //
  //  Number preceding a Move type means 'move #' times
  //  A trailing number without a move type is a straight move
  //

  public final static int STRAIGHT    = 0;
  public final static int TURN_PORT   = 1;
  public final static int TURN_STARBOARD  = 2;
  public final static int SLIP_LEFT    = 3;
  public final static int SLIP_RIGHT    = 4;
  public final static int U_TURN = 5;
  
  /**
   * Reads the string left to right. Digits gather in num until a letter P, S, L, R or U closes an
   * Order carrying that count, or 0 if none was written. Leftover digits at the end become a
   * STRAIGHT order, so 3P2S4 yields 3P, 2S and a straight 4. Input must be upper case with only
   * digits and those letters; spaces are trimmed only at the ends of a number.
   */
  public static List<Order> parseOrders(String orders)
  {
   
    StringBuilder sb = new StringBuilder(orders);

    StringBuilder num = new StringBuilder();
    List<Order> result = new ArrayList<Order>();
    for(int i=0; i<sb.length(); i++) {
      char c = sb.charAt(i);
      
      if(c == 'P' || c == 'S' || c == 'L' || c == 'R' || c == 'U') {
        Order o = new Order();
        
        String numStr = num.toString().trim();
        if(numStr.length() > 0) {
          o.setNumOfMoves(Integer.valueOf(numStr));
          num = new StringBuilder();
        }
        
        result.add(o);
        
        if(c == 'P') {
          o.setTypeOfMove(TURN_PORT);
        } else if(c == 'S') {
          o.setTypeOfMove(TURN_STARBOARD);
        } else if(c == 'L') {
          o.setTypeOfMove(SLIP_LEFT);
        } else if(c == 'R') {
          o.setTypeOfMove(SLIP_RIGHT);
        } else if(c == 'U') {
          o.setTypeOfMove(U_TURN);
        } 
      } else {
        num.append(c);
      }
    }
    
    // add last number
    if(num.toString().trim().length() > 0) {
      
      Order o = new Order();
      o.setNumOfMoves(Integer.valueOf(num.toString().trim()));
      o.setTypeOfMove(STRAIGHT);
      
      result.add(o);
    }

    return result;
  }
  
  /**
   * One parsed step; typeOfMove defaults to 0, which is STRAIGHT until a setter changes it.
   */
  static class Order
  {
    private int numOfMoves;
    private int typeOfMove;
    
    public int getNumOfMoves()
    {
      return numOfMoves;
    }
    
    public void setNumOfMoves(int numOfMoves)
    {
      this.numOfMoves = numOfMoves;
    }
    
    public int getTypeOfMove()
    {
      return typeOfMove;
    }
    
    public void setTypeOfMove(int typeOfMove)
    {
      this.typeOfMove = typeOfMove;
    }
    
    /**
     * STRAIGHT has no letter, so a straight order prints as its bare count.
     */
    public String getTypeOfMoveAsString()
    {
      String str = "";
      switch(getTypeOfMove())
      {
        case TURN_PORT:
          str = "P";
        break;
        
        case TURN_STARBOARD:
          str = "S";
        break;
        
        case SLIP_LEFT:
          str = "L";
        break;
        
        case SLIP_RIGHT:
          str = "R";
        break;
        
        case U_TURN:
          str = "U";
        break;
      }
      return str;
    }
    
    public String toString()
    {
      if(getNumOfMoves() == 0) {
        return getTypeOfMoveAsString();
      }
      
      return "" + getNumOfMoves() + getTypeOfMoveAsString();
    }
  }


  public static void main(String[] args)
  {
    List<Order> list = MovementOrder.parseOrders(args[0]);
    
    for(Order o : list) {
      System.out.println("Order: " + o.toString());
    }
    
    StarmadaShipGamePieceAttributes attrs = new StarmadaShipGamePieceAttributes(null);
    attrs.setCurrentSpeed(5);
    
    MovementOrder mo = new MovementOrder(attrs);
    mo.setMovementOrders(args[0]);

    try {
      System.out.println("Total Cost = " + mo.getOrderCost());
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
  
  // ui stuff

  public boolean isFlip()
  {
    return flip;
  }

  public void setFlip(boolean flip)
  {
    this.flip = flip;
  }

  public boolean isActiveSensor()
  {
    return activeSensor;
  }

  public void setActiveSensor(boolean activeSensor)
  {
    this.activeSensor = activeSensor;
  }

  public boolean isEvasiveAction()
  {
    return evasiveAction;
  }

  public void setEvasiveAction(boolean evasiveAction)
  {
    this.evasiveAction = evasiveAction;
  }

}
