/*
 * Criteria that fire when a board attribute event sets current_turn_impulse to a value equal to
 * the stored turn and impulse.
 */
package gub.plugins.game.fc.alarm;

import gub.board.alarm.Alarm;
import gub.board.alarm.AlarmCriteria;
import gub.event.BaseGUBEvent;
import gub.event.BoardEvent;
import gub.plugins.game.fc.FCGameBoardAttributes;

public class ImpulseAlarmCriteria extends AlarmCriteria {
  FCGameBoardAttributes.TurnImpulse turnImp;

  public ImpulseAlarmCriteria(FCGameBoardAttributes.TurnImpulse turnImp) {
    setTurnImpulse(turnImp);
  }

  public void setTurnImpulse(FCGameBoardAttributes.TurnImpulse turnImp) {
    this.turnImp = turnImp;
  }

  public FCGameBoardAttributes.TurnImpulse getTurnImpulse() {
    return turnImp;
  }

  /**
   * No stored target never matches. Only "MsgBoardSetAttribute" events for current_turn_impulse
   * are compared, using TurnImpulse.equals on the new value.
   */
  public boolean match(Alarm source, BaseGUBEvent anEvent) {
    if (turnImp == null) {
      return false;
    } else if (anEvent.getType().equals("MsgBoardSetAttribute")) {
      BoardEvent e = (BoardEvent) anEvent;
      if (e.getAttribute() != null && e.getAttribute().equals("current_turn_impulse")) {
        FCGameBoardAttributes.TurnImpulse ei = (FCGameBoardAttributes.TurnImpulse) anEvent.getNewValue();
        if (turnImp.equals(ei)) {
          return true;
        }
      }
    }
    return false;
  }

  public String toString() {
    if (turnImp == null) {
      return "Waiting for Nothing";
    }
    return "Waiting for Impulse " + turnImp;
  }
}
