/*
 * Creates FC game boards for this controller. It also reaches the FC units and energy allocation
 * panels by casting the game panel to FCGamePanel, which throws ClassCastException if the panel is
 * any other type. syncBoard adds nothing beyond the superclass.
 */
package gub.plugins.game.fc;

import gub.GameBoardController;
import gub.board.GameBoard;
import gub.event.BoardEvent;
import gub.event.GenericMessageListener;
import gub.plugins.game.GamePlugin;
import gub.plugins.game.fc.ui.EnergyAllocationPanel;
import gub.plugins.game.fc.ui.UnitsTabPanel;

import java.util.Properties;

public class FCGameBoardController extends GameBoardController {
    
    private String strImagePrefix;

    public FCGameBoardController(GenericMessageListener messageListener, Properties properties, GamePlugin gamePlugin) {
        super(messageListener, properties, gamePlugin);
    }
    
    /**
     * @return a new FC game board for this controller
     */
    public GameBoard createGameBoard() {
        return new FCGameBoard(this);
    }
    
    public UnitsTabPanel getUnitsTabPanel() {
        return ((FCGamePanel)getGamePanel()).getUnitsTabPanel();
    }
    
    public EnergyAllocationPanel getEnergyAllocationPanel() {
        return ((FCGamePanel)getGamePanel()).getEnergyAllocationPanel();
    }

    @Override
    public void syncBoard(BoardEvent boardEvent) {
        super.syncBoard(boardEvent);
    }
}
