/*
 * Executes an import order. It looks up the unit by its label, reloads an existing piece in place
 * from the order's first parameter, or imports a new piece when none is found. It returns a text
 * report. Subclasses change only where a new piece goes, by overriding importPiece.
 */
package gub.board.orders;

import gub.GameController;
import gub.exceptions.LoadFailedException;
import gub.gp.GamePiece;

import java.util.Vector;

import pd.pfranz.map.BoardLocation;
import pd.pfranz.util.HexMapUtil;

public class ImportOnOrderExecutor extends OrderExecutor
{
	@Override
	public String execute(GameController controller, Order order, OrderMessageFilter filter) throws OrderExecutionException
	{
		StringBuffer messages = new StringBuffer();
		
        // Any other filter type, or none, leaves moveToFilter null, which suppresses the move
        // report.
        if (!(filter instanceof MoveToOrderFilter))
        {
        	filter = null;
        }
        MoveToOrderFilter moveToFilter = (MoveToOrderFilter)filter;

        Vector pieces = controller.findGamePieceExistsByAttribute("Label",
        		order.getUnitName(), 6);

        // Reimport onto the existing piece
        if (pieces.size() == 1)
        {
            GamePiece piece = (GamePiece)pieces.elementAt(0);
            BoardLocation oldLoc = piece.getBoardLocation();

            try
            {
                GamePiece.importString(piece, order.getParameters()[0], false);
                piece.calcPositionFromBoardLocation();
                // Measured after importString and calcPositionFromBoardLocation, so it compares
                // the location before the reimport with the location after it.
                int distance = HexMapUtil.range(oldLoc, piece.getBoardLocation());

                // Only moves strictly longer than the minimum are reported: with a minimum of 2, a
                // distance of 2 stays silent and 3 is reported.
                if (moveToFilter != null && distance > moveToFilter.getMinimumDistance())
                {
                    messages.append(order.getUnitName());
                    messages.append(" moved to ");
                    messages.append(piece.getFullLocation());
                    messages.append(" (Distance: ");
                    messages.append(distance);
                    messages.append(")");
                }
            }
            catch (LoadFailedException e)
            {
      		    messages.append(" Bad Import!! ");
    		    messages.append(order.getUnitName());
    		    messages.append(" failed to load. ");
            }
        }
        else if (pieces.size() == 0)
        {
        	// With two or more matching pieces, neither branch runs and the report is empty.
        	importPiece(controller,order.getUnitName(),order.getParameters()[0],messages);
        }
		
		return messages.toString();
	}

	/**
	 * The success text is written before the import is tried, so a failure still leaves "<unit> is
	 * imported." in front of the failure text.
	 */
	protected void importPiece(GameController controller, String unitName, String pieceString, StringBuffer messages)
	{
		try
		{
		    messages.append(unitName);
		    messages.append(" is imported. ");
		    controller.importPieceOnBoard(unitName,pieceString);
		}
		catch (LoadFailedException e)
		{
		    messages.append(" Bad Import!! ");
		    messages.append(unitName);
		    messages.append(" failed to load. ");
		}
	}
}
