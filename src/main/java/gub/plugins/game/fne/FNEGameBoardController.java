/*
 * Creates and manages the "fne" board, with FNEGameBoard as the board that clients attach to.
 * Board synchronization is handled entirely by the superclass, and addProvinceToFaction places
 * province terrain, adding a nation piece first when the board has no province yet.
 */
package gub.plugins.game.fne;

import gub.GameBoardController;
import gub.board.GameBoard;
import gub.event.BoardEvent;
import gub.event.GenericMessageListener;
import gub.plugins.game.GamePlugin;
import gub.plugins.game.fne.tp.NationPiece;
import gub.plugins.game.fne.tp.ProvincePiece;

import java.util.List;
import java.util.Properties;

/**
 * The class for the main game board plugin in "fne"
 *
 *
 */
public class FNEGameBoardController extends GameBoardController {
	
	/**
	 * Create the game board for the fne plugin
	 * 
	 * @param listener generic messager client associated with this game
	 * @param properties properties for this game
	 * @param plugin configured game plugin -- "fne" for this plugin
	 */
	public FNEGameBoardController(GenericMessageListener listener, Properties properties, GamePlugin plugin) {
		super(listener, properties, plugin);
	}
	
	/**
	 * Create a GameBoard clients can easily attach to
	 *
	 * @return board game board
	 */
	public GameBoard createGameBoard() {
		return new FNEGameBoard(this);
	}
	
	/**
	 * Synchronize our board with the one passed in.
	 * 
	 * @param boardActionEvent an event indicating the board with which we are to sync
	 */
	public void syncBoard(BoardEvent boardActionEvent) {
		super.syncBoard(boardActionEvent);
	}
	
	/**
	 * Add a province to a faction. If no province exists yet, a nation
	 * piece for the faction is added first.
	 * 
	 * @param fullName the name of the nation
	 * @param piece the piece to add
	 */
	public void addProvinceToFaction(String fullName, ProvincePiece piece) {
		FNEGameBoard board = (FNEGameBoard)getGameBoard();
		
		// See if there is a province
		List provList = super.findTerrainPieceExistsByAttribute("type", "Province", false);
		// The search covers all terrain with type "Province", so a nation piece named fullName is
		// added only when no province exists for any faction; the province piece itself is always
		// added afterwards.
		if (provList.size() == 0) {
			NationPiece nationPiece = new NationPiece();
			nationPiece.setNation(fullName);			
			//  Create a nation piece
			addTerrainToBoard(nationPiece);
		}
		addTerrainToBoard(piece);
	}

}
