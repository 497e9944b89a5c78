/*
 * Alarm criteria that match when the board's current turn and impulse is set to a stored target
 * value.
 */
package gub.plugins.game.sfb.alarm;

import gub.board.alarm.Alarm;
import gub.board.alarm.AlarmCriteria;
import gub.event.BaseGUBEvent;
import gub.event.BoardEvent;
import gub.plugins.game.sfb.SFBGameBoardAttributes.TurnImpulse;

public class ImpulseAlarmCriteria extends AlarmCriteria {
  
  TurnImpulse turnImp;

  public ImpulseAlarmCriteria(TurnImpulse turnImp) {
    setTurnImpulse(turnImp);
  }

  
  public void setTurnImpulse(TurnImpulse st) { turnImp = st; }
  public TurnImpulse getTurnImpulse() { return turnImp; }

  /**
   * Returns true only for a "MsgBoardSetAttribute" event whose attribute is "current_turn_impulse"
   * and whose new value equals the target under TurnImpulse.equals. A null target never matches.
   * The casts assume such events are BoardEvents carrying a TurnImpulse.
   */
  public boolean match(Alarm alarm, BaseGUBEvent evt) {
    if (turnImp==null) return false;
    
    if (evt.getType().equals("MsgBoardSetAttribute")) {
      BoardEvent be = (BoardEvent)evt;
      if (be.getAttribute()!=null && be.getAttribute().equals("current_turn_impulse")) {
        TurnImpulse newTI = (TurnImpulse)evt.getNewValue();
        return turnImp.equals(newTI);
      }
    }

    return false;
  }
  

  /** Override so we can provide an Alarm oriented string */
  public String toString() {
    if (turnImp==null)
      return "Waiting for Nothing";
    else 
      return "Waiting for Impulse " + turnImp;
  }
 
}
