/*
 * General impulse alarm that fires when the game reaches a chosen turn and impulse. Registering
 * adds it as a board listener, so each board event goes through testCriteriaAndDisplay. editDialog
 * supplies a DlgImpAlarm bound to this alarm. That dialog is what sets its message and its
 * ImpulseAlarmCriteria.
 */
package gub.plugins.game.sfb.alarm;

import gub.board.alarm.Alarm;
import gub.board.alarm.AlarmController;
import gub.board.alarm.AlarmEditDlg;
import gub.event.BoardEvent;
import gub.event.BoardListener;

import java.awt.Frame;

public class ImpulseAlarm extends Alarm implements BoardListener {


  public ImpulseAlarm() {
    super((short) 2);
  }

  /* (non-Javadoc)
   * @see gub.board.alarm.Alarm#editDialog(java.awt.Frame, gub.board.alarm.AlarmController)
   */
  public AlarmEditDlg editDialog(Frame parent, AlarmController ac) {
    return new DlgImpAlarm(parent, "Impulse Alarm", this, ac);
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
    
    // Relies on the criteria being an ImpulseAlarmCriteria, which is the type DlgImpAlarm sets;
    // any other type throws ClassCastException.
    return ((ImpulseAlarmCriteria)getCriteria()).toString();
  }
  
  
  /** Called whenever a board event occurs */
  public void boardEvent(BoardEvent evt) {
    testCriteriaAndDisplay(evt);
  }
  

}
