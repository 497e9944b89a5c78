/*
 * A plasma pulse device counter that keeps its pulse count in its own attributes object and edits
 * it through its own prompt dialog. createAttributes supplies
 * SFBPlasmaPulseDeviceGamePieceAttributes, which is what lets getPulses and setPulses cast
 * attribs. The prompt dialog reads and writes the count through those two methods. Drawing is left
 * to the parent class except when there is no graphics context or the board is set to hide
 * miscellaneous counters.
 */
package gub.plugins.game.sfb.gp;

import gub.GameController;
import gub.board.GameBoard;
import gub.gp.GamePieceAttributes;
import gub.gp.GamePiecePromptDlg;
import gub.plugins.game.sfb.SFBGameBoard;

import java.awt.Frame;
import java.awt.Graphics;

public class SFBPlasmaPulseDeviceGamePiece extends SFBBaseGamePiece
{
   /**
     * Standard constructor for the <b>SFBPlasmaPulseDeviceGamePiece</b>.
     * @param id - <b>String</b> with the id of the piece.
     * @param type - <b>String</b> with the type of the piece.
     */
    public SFBPlasmaPulseDeviceGamePiece (String id, String type)
    {
        super(id,type);
    }

    public SFBPlasmaPulseDeviceGamePiece(GamePieceAttributes attributes)
    {
		super(attributes);
	}
    
	public SFBPlasmaPulseDeviceGamePiece()
    {
        super();
    }

    /**
     * Create attributes.  Note the child must override this and 
     * provide its own attributes so that they can be added in.
     * @return GamePieceAttributes
     */
    @Override
    protected GamePieceAttributes createAttributes()
    {
        // The pulse accessors cast attribs to this type, so this must stay the attributes class
        // used here.
        return (new SFBPlasmaPulseDeviceGamePieceAttributes(this));
    }

    public int getPulses()
    {
    	// Reads through the attributes object, which falls back to 0 when the count is missing.
    	return						((SFBPlasmaPulseDeviceGamePieceAttributes)attribs).getPulses();
    }

    public void setPulses(int p)
    {
    	((SFBPlasmaPulseDeviceGamePieceAttributes)attribs).setPulses(p);
    }

    /**
     * Create the dialog that prompts the user for the settings of this piece.
     * @param parentFrame - <b>Frame</b> of the parent window for the
     * dialog, so it knows where to pop up.
     * @param gController - <b>GameController</b> for the dialog.
     * @return GamePiecePromptDlg - the prompt dialog for this piece.
     */
    protected GamePiecePromptDlg getPromptDlg (Frame parentFrame,
                                                GameController gController)
    {
        // Passes this piece to the dialog, whose OK handler calls setPulses on it.
        return (new SFBPlasmaPulseDevicePromptDlg(parentFrame,
                                                "Plasmamatic Pulsar Device",
                                                gController,this));
    }
	
    /**
     * renders the component
     */
    
    @Override
	public void renderComponent(Graphics screenArg, int x, int y)
	{

		// if the screen is not set up correctly then return
    	if (screenArg == null) {
    		return;
    	}
    	
    	GameBoard gameBoard = getGameBoard();
    	// The board is cast to SFBGameBoard, so this piece assumes it sits on one. A piece with no
    	// board skips the check and is drawn.
    	if (gameBoard != null && ((SFBGameBoard) gameBoard).isHideMiscCounters()) {
    		return;
    	}
    	super.renderComponent(screenArg, x, y);

	}

}
