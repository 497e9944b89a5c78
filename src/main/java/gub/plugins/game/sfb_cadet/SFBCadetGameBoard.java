/*
 * Game board for the cadet variant. It gives the base board cadet attribute and popup-menu
 * objects, and it passes the impulse count and EAS flag through to SFBCadetGameBoardAttributes,
 * which keeps them as shared attributes. The pieces list stays suppressed until markInitialized is
 * called.
 */
package gub.plugins.game.sfb_cadet;

import gub.GameController;
import gub.board.GameBoardAttributes;
import gub.board.GameBoardPopupMenu;
import gub.plugins.game.sfb.SFBGameBoard;
import gub.plugins.game.sfb.SFBGamePanel;
import gub.plugins.game.sfb.SFBImpulsePanel;

public class SFBCadetGameBoard extends SFBGameBoard
{
  /**
   * Stays false until markInitialized runs; while false, showPiecesList does nothing.
   */
  boolean initialized = false;

  public SFBCadetGameBoard(GameController gc)
  {
    super(gc);
  }

  public GameBoardAttributes createAttributes()
  {
    return new SFBCadetGameBoardAttributes(getGamePlugin().getGamePluginDefinition().getId());
  }

  public GameBoardPopupMenu createPopupMenu()
  {
    return new SFBCadetGameBoardPopupMenu(this);
  }

  public void markInitialized()
  {
    initialized = true;
  }

  public void showPiecesList()
  {
    if (!initialized)
      return;
    super.showPiecesList();
  }

  public int getNumberOfImpulses()
  {
    return ((SFBCadetGameBoardAttributes)getBoardAttributeObject()).getNumberOfImpulses();
  }

  public void setNumberOfImpulses(int val)
  {
    // The action bar and the impulse chart are updated only when they exist. The value is always
    // stored in the attributes, so getNumberOfImpulses returns it even before the UI is built.
    if (getActionBar() != null)
      ((SFBImpulsePanel)(Object)getActionBar()).setNumberOfImpulses(val);
    
    if (getGamePanel() != null)
      ((SFBGamePanel)getGamePanel()).getImpulseChart().setNumberOfImpulses(val);
    
    ((SFBCadetGameBoardAttributes)getBoardAttributeObject()).setNumberOfImpulses(val);
  }

  public boolean usesEas()
  {
    return ((SFBCadetGameBoardAttributes)getBoardAttributeObject()).usesEas();
  }

  public void setUsesEas(boolean val)
  {
    ((SFBCadetGameBoardAttributes)getBoardAttributeObject()).setUsesEas(val);
  }
}
