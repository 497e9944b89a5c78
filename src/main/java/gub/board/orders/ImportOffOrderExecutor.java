/*
 * Handles an import order for a unit that is not yet on the board by placing it off the board,
 * while reusing the parent's lookup and reimport steps.
 */
package gub.board.orders;

import gub.GameController;
import gub.exceptions.LoadFailedException;

public class ImportOffOrderExecutor extends ImportOnOrderExecutor
{
	@Override
	protected void importPiece(GameController controller, String unitName,
			String pieceString, StringBuffer messages) 
	{
		try
		{
		    messages.append(unitName);
		    messages.append(" is imported. ");
		    controller.importPieceOffBoard(unitName,pieceString);
		}
		catch (LoadFailedException e)
		{
		    messages.append(" Bad Import!! ");
		    messages.append(unitName);
		    messages.append(" failed to load. ");
		}
	}
}
