/*
 * Supplies the Star Fleet Marines board to the inherited board controller; createGameBoard is the
 * only override, and it hands this controller to the new board as its source.
 */
package gub.plugins.game.sfm;

import gub.GameBoardController;
import gub.board.GameBoard;
import gub.event.GenericMessageListener;
import gub.plugins.game.GamePlugin;

import java.util.Properties;

public class StarFleetMarinesGameController extends GameBoardController
{
    private String strImagePrefix;

    /**
     * Method StarFleetMarinesGameController
     *
     * @param   listener                a  GenericMessageListener
     * @param   props                   a  Properties
     * @param   gp                      a  GamePlugin
     *
     */
    public StarFleetMarinesGameController(GenericMessageListener listener, Properties props, GamePlugin gp)
    {
        super(listener, props, gp);
    }

    /**
     * Method createGameBoard
     *
     * @return a GameBoard
     *
     */
    public GameBoard createGameBoard()
    {
        // A new board is built on every call.
        return new StarFleetMarinesGameBoard(this);
    }
}
