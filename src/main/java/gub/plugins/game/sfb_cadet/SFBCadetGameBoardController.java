/*
 * Controller for the cadet variant that differs from the base controller only in building an
 * SFBCadetGameBoard in createGameBoard.
 */
package gub.plugins.game.sfb_cadet;

import gub.board.GameBoard;
import gub.event.GenericMessageListener;
import gub.plugins.game.GamePlugin;
import gub.plugins.game.sfb.SFBGameBoardController;

import java.util.Properties;

public class SFBCadetGameBoardController
  extends SFBGameBoardController
{

  public SFBCadetGameBoardController(GenericMessageListener chatIntf, Properties properties, GamePlugin thePlugin)
  {
    super(chatIntf, properties, thePlugin);
  }

  public GameBoard createGameBoard()
  {
    return new SFBCadetGameBoard(this);
  }
}
