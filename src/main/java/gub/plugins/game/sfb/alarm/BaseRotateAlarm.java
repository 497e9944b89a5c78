/*
 * Puts up a base-rotation notice when its impulse criteria match a board event. It registers as a
 * board listener with the game controller. Each board event is passed to testCriteriaAndDisplay.
 * When the criteria match, displayAlarmMessage resolves the stored BaseRotation ids to game pieces
 * and shows them in a BaseRotationPanel for the next impulse. The bases list is the state shared
 * by addBase, deleteBase, getBases and getMessage.
 */
package gub.plugins.game.sfb.alarm;

import gub.GameController;
import gub.board.alarm.Alarm;
import gub.board.alarm.AlarmController;
import gub.board.alarm.AlarmEditDlg;
import gub.event.BoardEvent;
import gub.event.BoardListener;
import gub.gp.GamePiece;
import gub.plugins.game.sfb.SFBPlugin;
import gub.plugins.game.sfb.ui.BaseRotationPanel;

import java.awt.Frame;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JOptionPane;

public class BaseRotateAlarm extends Alarm implements BoardListener {

  /**
   * Serializable so entries can be written by Java serialization along with whatever holds them.
   * The id is the key used both to look up the game piece and to delete an entry.
   */
  public static class BaseRotation implements Serializable {
    private String id, label;
    private int rotationRate;
    
    public BaseRotation(String label, String id, int rotationRate) {
      this.label = label;
      this.id = id;
      this.rotationRate = rotationRate; 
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

    public int getRotationRate() {
      return rotationRate;
    }

    /**
     * @param rotationRate The rotation rate to set.
     */
    public void setRotationRate(int rotationRate) {
      this.rotationRate = rotationRate;
    }
    
    public String toString() {
      return getLabel() + " - Rotation Rate = " + getRotationRate();
    }
    
  }

  
  /**
   * Raw list whose elements are all BaseRotation. Other methods cast each element without
   * checking, so any other type placed here throws ClassCastException when read.
   */
  List /*[BaseRotation]*/ bases = new ArrayList/*[BaseRotation]*/();

  public BaseRotateAlarm() {
    super((short) 4);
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
    // Registering as a board listener is what routes every board event into boardEvent and so into
    // the criteria test. unregisteredHandler removes the listener again.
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
    
    // The cast requires the criteria to be an ImpulseAlarmCriteria; any other criteria type throws
    // ClassCastException here.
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
    
    // Create list of base GamePieces using collection of BaseRotation's
    List /*[GamePiece]*/ gps = new ArrayList/*[GamePiece]*/();
    GameController gc = getAlarmController().getGameController();
    SFBPlugin plugin = (SFBPlugin)gc.getGamePlugin();
    // The panel is built for the impulse after the current one; for example, current impulse 5
    // gives 6.
    int nextImpulse = plugin.getCurrentImpulse()+1;
    for (int i=0; i<bases.size(); i++) {
      BaseRotation bs = (BaseRotation)bases.get(i);
      GamePiece gp = gc.getGamePiece(bs.getId());
      // Ids with no matching piece on the board are skipped silently, so the panel may list fewer
      // pieces than there are bases.
      if (gp!=null)
        gps.add(gp);
    }
    
    BaseRotationPanel brPanel = new BaseRotationPanel(gps, nextImpulse);
    // showMessageDialog is modal, so this call blocks until the user dismisses the panel.
    JOptionPane.showMessageDialog(gc.getGameBoard().getUserInterface(), brPanel);

    return false;
  }
  


  /**
   * Add the given base to the alarm
   * @param base
   */
  public void addBase(BaseRotation base) {
    bases.add(base);
  }


  /**
   * Delete the base with the given id
   * @param id
   */
  public void deleteBase(String id) {
    // Only the first entry with a matching id is removed, so duplicates stay. An unknown id leaves
    // the list unchanged.
    for (int i=0; i<bases.size(); i++) {
      BaseRotation bs = (BaseRotation)bases.get(i);
      if (bs.getId().equals(id)) {
        bases.remove(i);
        return;
      }
    }
  }

  
  /**
   * @return Returns the bases.
   */
  public List /*[BaseRotation]*/ getBases() {
    // Returns the live list rather than a copy, so changes a caller makes to it change this alarm.
    return bases;
  }
  
  public int getNumOfBaseRotations() {
    return bases.size();
  }


  /* (non-Javadoc)
   * @see gub.board.alarm.Alarm#getMessage()
   */
  public String getMessage() {
    StringBuffer msg = new StringBuffer();
    // Builds one line per base in list order, such as "X rotates." followed by a newline. An empty
    // list gives an empty string.
    for (int i=0; i<bases.size(); i++) {
      BaseRotation bs = (BaseRotation)bases.get(i);
      msg.append(bs.getLabel());
      msg.append(" rotates.\n");
    }
    return msg.toString();
  }


}
