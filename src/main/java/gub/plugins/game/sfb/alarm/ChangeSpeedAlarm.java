/*
 * Prompts for ship speed changes when its impulse criteria match, and turns the resulting changes
 * into an impulse action. It listens for board events and passes each one to
 * testCriteriaAndDisplay. On a match, displayAlarmMessage resolves the stored ShipSpeed ids to
 * pieces and shows a modal ChangeSpeedPanel for the next impulse. After the dialog closes, it asks
 * each moving piece whether it changes speed on that impulse. If any do, it records a
 * ChangeSpeedAction on the board.
 */
package gub.plugins.game.sfb.alarm;

import gub.GameController;
import gub.board.alarm.Alarm;
import gub.board.alarm.AlarmController;
import gub.board.alarm.AlarmEditDlg;
import gub.event.BoardEvent;
import gub.event.BoardListener;
import gub.gp.GamePiece;
import gub.plugins.game.sfb.SFBGameBoard;
import gub.plugins.game.sfb.SFBPlugin;
import gub.plugins.game.sfb.gp.SFBMovingGamePiece;
import gub.plugins.game.sfb.iaction.ChangeSpeedAction;
import gub.plugins.game.sfb.ui.ChangeSpeedPanel;

import java.awt.Frame;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JOptionPane;

public class ChangeSpeedAlarm extends Alarm implements BoardListener {

  /**
   * Fixes the serialization identity of this class, so serialized instances remain readable while
   * this value stays the same.
   */
  static final long serialVersionUID = 259618876389741894L;

  /**
   * Serializable so entries can be written by Java serialization along with whatever holds them.
   * The id keys both the piece lookup and deleteShip, and speed is the value announced in
   * getMessage.
   */
  public static class ShipSpeed implements Serializable {
    private String id, label;
    private int speed;
    
    public ShipSpeed(String label, String id, int speed) {
      this.label = label;
      this.id = id;
      this.speed = speed; 
    }

    public String getId() {
      return id;
    }

    /**
     * @param id The id to set.
     */
    public void setId(String id) {
      this.id = id;
    }
    
    public String getLabel() {
      return label;
    }
    
    public void setLabel(String label) {
      this.label = label;
    }

    /**
     * @return Returns the speed.
     */
    public int getSpeed() {
      return speed;
    }

    /**
     * @param newSpeed
     */
    public void setSpeed(int newSpeed) {
      this.speed = newSpeed;
    }
  }

  
  /**
   * Raw list whose elements are all ShipSpeed. The loops below cast each element without checking.
   */
  List /*[ShipSpeed]*/ ships = new ArrayList/*[ShipSpeed]*/();

  public ChangeSpeedAlarm() {
    super((short) 3);
  }

  /* (non-Javadoc)
   * @see gub.board.alarm.Alarm#editDialog(java.awt.Frame, gub.board.alarm.AlarmController)
   */
  public AlarmEditDlg editDialog(Frame parent, AlarmController ac) {
    return null;
  }

  /* (non-Javadoc)
   * @see gub.board.alarm.Alarm#registeredHandler(gub.board.alarm.AlarmController)
   */
  public void registeredHandler(AlarmController ac) {
    super.registeredHandler(ac);
    ac.getGameController().addBoardListener(this);
  }

  /* (non-Javadoc)
   * @see gub.board.alarm.Alarm#unregisteredHandler(gub.board.alarm.AlarmController)
   */
  public void unregisteredHandler(AlarmController ac) {
    ac.getGameController().removeBoardListener(this);
  }

  
  public String toString() {
    if (getCriteria()==null)
      return "Nothing";
    
    // Requires the criteria to be an ImpulseAlarmCriteria; any other type throws
    // ClassCastException.
    return ((ImpulseAlarmCriteria)getCriteria()).toString();
  }
  
  
  /** Called whenever a board event occurs */
  public void boardEvent(BoardEvent evt) {
    testCriteriaAndDisplay(evt);
  }
  
  
  /* (non-Javadoc)
   * @see gub.board.alarm.Alarm#displayAlarmMessage()
   */
  protected boolean displayAlarmMessage() {
    
    // Create list of Ship GamePieces using collection of ShipSpeed's
    List /*[GamePiece]*/ gps = new ArrayList/*[GamePiece]*/();
    GameController gc = getAlarmController().getGameController();
    SFBPlugin plugin = (SFBPlugin)gc.getGamePlugin();
    // The dialog and the speed-change check both use the impulse after the current one; for
    // example, current 7 gives 8.
    int nextImpulse = plugin.getCurrentImpulse()+1;
    for (int i=0; i<ships.size(); i++) {
      ShipSpeed ss = (ShipSpeed)ships.get(i);
      GamePiece gp = gc.getGamePiece(ss.getId());
      // Ids with no piece on the board are dropped, so neither the panel nor the later check sees
      // them.
      if (gp!=null)
        gps.add(gp);
    }
    
    ChangeSpeedPanel csPanel = new ChangeSpeedPanel(gps, nextImpulse);
    // Blocks until the modal dialog is dismissed, so the check below sees the pieces' state after
    // the user's input.
    JOptionPane.showMessageDialog(gc.getGameBoard().getUserInterface(), csPanel);

    // Collect and record change speed actions made in the dialog
    List /*[String]*/ ids = new ArrayList/*[String]*/();
    for (int i=0; i<gps.size(); i++) {
      // Only SFBMovingGamePiece instances can report a speed change; any other piece type is
      // skipped.
      if (gps.get(i) instanceof SFBMovingGamePiece) {
        SFBMovingGamePiece gp = (SFBMovingGamePiece)gps.get(i);
        if (gp.changesSpeed(nextImpulse))
          ids.add(gp.getID());
      }
    }
    
    // The board attribute and the action are set only when at least one ship changes speed on
    // nextImpulse. Otherwise the board is left untouched. The cast requires the game board to be
    // an SFBGameBoard.
    if (ids.size()>0) {
      gc.setGameBoardAttribute("SFB.prevActSegment", "6A4.02");
      ((SFBGameBoard)gc.getGameBoard()).setMyImpulseAction(new ChangeSpeedAction(ids));
    }

    return false;
  }
  


  /**
   * Add the given ship to the alarm
   * @param shipSpeed
   */
  public void addShip(ShipSpeed shipSpeed) {
    ships.add(shipSpeed);
  }


  /**
   * Delete the ship with the given id
   * @param id
   */
  public void deleteShip(String id) {
    // Removes only the first entry with a matching id. An unknown id does nothing.
    for (int i=0; i<ships.size(); i++) {
      ShipSpeed ss = (ShipSpeed)ships.get(i);
      if (ss.getId().equals(id)) {
        ships.remove(i);
        return;
      }
    }
  }

  
  /**
   * @return Returns the ships.
   */
  public List /*[ShipSpeed]*/ getShips() {
    // Returns the live list, not a copy.
    return ships;
  }
  
  public int getNumOfShipSpoeds() {
    return ships.size();
  }


  /* (non-Javadoc)
   * @see gub.board.alarm.Alarm#getMessage()
   */
  public String getMessage() {
    StringBuffer msg = new StringBuffer();
    // Produces one line per ship in list order, for example a label, " announces speed change to
    // ", 12 and a newline. An empty list gives an empty string.
    for (int i=0; i<ships.size(); i++) {
      ShipSpeed ss = (ShipSpeed)ships.get(i);
      msg.append(ss.getLabel());
      msg.append(" announces speed change to ");
      msg.append(ss.getSpeed());
      msg.append("\n");
    }
    return msg.toString();
  }


}
