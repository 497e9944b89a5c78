/*
 * Controller for the tournament variant that differs from the base controller only in building an
 * SFBTournGameBoard in createGameBoard.
 */
package gub.plugins.game.sfb_tourn;

import gub.board.GameBoard;
import gub.event.GenericMessageListener;
import gub.plugins.game.GamePlugin;
import gub.plugins.game.sfb.SFBGameBoardController;

import java.util.Properties;

public class SFBTournGameBoardController
  extends SFBGameBoardController
{

  public SFBTournGameBoardController(GenericMessageListener chatIntf, Properties properties, GamePlugin thePlugin)
  {
    super(chatIntf, properties, thePlugin);
  }

  public GameBoard createGameBoard()
  {
    return new SFBTournGameBoard(this);
  }
}
