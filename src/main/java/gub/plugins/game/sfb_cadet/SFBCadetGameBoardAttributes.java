/*
 * Cadet board attributes that keep impulses per turn (default 16) and EAS use (default false) as
 * shared attributes, and step turn and impulse positions using that impulse count.
 */
package gub.plugins.game.sfb_cadet;

import gub.plugins.game.sfb.SFBGameBoardAttributes;

public class SFBCadetGameBoardAttributes
  extends SFBGameBoardAttributes
{
  public SFBCadetGameBoardAttributes()
  {
    super();
  }

  public SFBCadetGameBoardAttributes(String pluginId)
  {
    super(pluginId);
  }

  public int getNumberOfImpulses()
  {
    Integer i = (Integer) getSharedAttribute("num_of_impulses");
    if (i == null)
      return 16;
    return i.intValue();
  }

  public void setNumberOfImpulses(int val)
  {
    setSharedAttribute("num_of_impulses", new Integer(val));
  }

  /**
   * On the last impulse the turn advances and the impulse wraps to 0; with 16 impulses, turn 3
   * impulse 15 becomes turn 4 impulse 0. On the first impulse the current position is returned
   * unchanged.
   */
  public TurnImpulse getNextImpulse()
  {
    if (isFirstImpulse())
      return getCurrentTurnImpulse();

    int imp = getCurrentImpulse();
    int turn = getCurrentTurn();
    if (imp == this.getNumberOfImpulses()-1)
      turn++;
    imp++;
    imp = imp % this.getNumberOfImpulses() ;

    return new TurnImpulse(turn, imp);
  }

  public TurnImpulse getPreviousImpulse()
  {
    if (isFirstImpulse())
      return getCurrentTurnImpulse();

    int imp = getCurrentImpulse();
    int turn = getCurrentTurn();
    // Stepping below 0 moves to the previous turn's last impulse; with 16 impulses, turn 3 impulse
    // 0 becomes turn 2 impulse 15.
    if (--imp < 0)
    {
      turn--;
      imp = this.getNumberOfImpulses()-1;
    }
    return new TurnImpulse(turn, imp);
  }

  public boolean usesEas()
  {
    Boolean b = (Boolean) getSharedAttribute("uses_eas");
    if (b == null)
      return false;

    return b.booleanValue();
  }

  public void setUsesEas(boolean val)
  {
    setSharedAttribute("uses_eas", new Boolean(val));

  }
}
