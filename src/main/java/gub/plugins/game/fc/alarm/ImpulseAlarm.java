/*
 * Alarm that listens for board events from the game controller while it is registered and tests
 * each event against its ImpulseAlarmCriteria. It is edited through DlgImpAlarm.
 */
package gub.plugins.game.fc.alarm;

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

  public AlarmEditDlg editDialog(Frame owner, AlarmController ctlr) {
    return new DlgImpAlarm(owner, "Impulse Alarm", this, ctlr);
  }

  public void registeredHandler(AlarmController registrar) {
    super.registeredHandler(registrar);
    // While registered, each board event goes through boardEvent to the inherited criteria test.
    registrar.getGameController().addBoardListener(this);
  }

  public void unregisteredHandler(AlarmController registrar) {
    registrar.getGameController().removeBoardListener(this);
  }

  public String toString() {
    if (getCriteria() == null) {
      return "Nothing";
    }
    return ((ImpulseAlarmCriteria) getCriteria()).toString();
  }

  public void boardEvent(BoardEvent e) {
    testCriteriaAndDisplay(e);
  }
}
