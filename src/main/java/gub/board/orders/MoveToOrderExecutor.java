/*
 * Executes a move order. It finds the unit by its label, moves it to the full location in the
 * order's first parameter, and returns a text report. Errors come back as report text rather than
 * as exceptions. A move is reported only when a MoveToOrderFilter is supplied and the move is long
 * enough.
 */
package gub.board.orders;

import gub.GameController;
import gub.gp.GamePiece;

import java.util.Vector;

import pd.pfranz.map.BoardLocation;
import pd.pfranz.map.IllegalLocationException;
import pd.pfranz.util.HexMapUtil;

public class MoveToOrderExecutor extends OrderExecutor
{
	public MoveToOrderExecutor()
	{
	}
	
    @Override
    public String execute(GameController controller, Order order, OrderMessageFilter filter) throws OrderExecutionException
    {
        StringBuffer messages = new StringBuffer();
        
        // Any other filter type, or none, leaves moveToFilter null and suppresses move reports.
        if (!(filter instanceof MoveToOrderFilter))
        {
        	filter = null;
        }
        MoveToOrderFilter moveToFilter = (MoveToOrderFilter)filter;

        Vector pieces = controller.findGamePieceExistsByAttribute("Label",
        		order.getUnitName(), 6);

        // Move the piece
        if (pieces.size() == 1)
        {
            GamePiece piece = (GamePiece)pieces.elementAt(0);
            
            BoardLocation oldLoc = piece.getBoardLocation();
            BoardLocation loc = piece.getBoardLocationFromFullLocation(order.getParameters()[0]);
            
            // Measured from the current location to the target before moving, so it is the length
            // of this move alone.
            int distance = HexMapUtil.range(oldLoc, loc);
            
            // When the location strings already match, the move is skipped and no message is
            // produced.
            if (piece.getFullLocation().equals(order.getParameters()[0]))
            {
                // The unit is already at the right location.
            }
            else
            {
                try
                {
                    piece.setFullLocationString(order.getParameters()[0], true);
                    piece.calcPositionFromBoardLocation();

                    // Only moves strictly longer than the minimum are reported: with a minimum of
                    // 3, a move of 3 stays silent and 4 is reported.
                    if (moveToFilter != null && distance > moveToFilter.getMinimumDistance())
                    {
                        messages.append(order.getUnitName());
                        messages.append(" moved to ");
                        messages.append(order.getParameters()[0]);
                        messages.append(" (Distance: ");
                        messages.append(distance);
                        messages.append(")");
                    }
                }
                catch (IllegalLocationException e)
                {
                    messages.append(" Bad Move!! ");
                    messages.append(order.getUnitName());
                    messages.append(" tried to moved to ");
                    messages.append(order.getParameters()[0]);
                }
            }
        }
        else if (pieces.size() == 0)
        {
    		// A missing unit is reported as a bad move. With more than one matching piece, neither
    		// branch runs and the report is empty.
    		messages.append(" Bad Move!! Unit ");
    		messages.append(order.getUnitName());
    		messages.append(" does not exist! ");
        }

        return(messages.toString());
    }
}
