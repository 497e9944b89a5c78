/*
 * Game board for the tournament variant. The pieces list stays suppressed until the ship selection
 * tab calls markInitialized, so players only see the board's pieces once their ship is chosen, a
 * game is loaded or a game is restored.
 */
package gub.plugins.game.sfb_tourn;

import gub.GameController;
import gub.plugins.game.sfb.SFBGameBoard;

public class SFBTournGameBoard extends SFBGameBoard
{
  boolean initialized = false;

  public SFBTournGameBoard(GameController gc)
  {
    super(gc);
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
}
