/*
 * Renames a game piece by finding the pieces whose Label equals the order's unit name. If exactly
 * one matches and its label differs from the first order parameter, that parameter becomes the new
 * label.
 */
package gub.board.orders;

import gub.GameController;
import gub.gp.GamePiece;

import java.util.Vector;

/**
 * Executes rename orders, changing the label of a game piece
 */
public class RenameOrderExecutor extends OrderExecutor
{
	/**
	 * Execute the given order filtered by the given criteria
	 * @param gc the game controller
	 * @param order the  order to execute
	 * @param filter the filter to apply for the order
	 * @return the message to return after the execution
	 * @throws OrderExecutionException an error occurred in the execution
	 */
	public String execute(GameController gc, Order order, OrderMessageFilter filter) throws OrderExecutionException
	{
	  //check for unit exists
	  StringBuffer buf = new StringBuffer();
	  Vector exists = gc.findGamePieceExistsByAttribute("Label", order.getUnitName(), 6);
	  // No match or several matches change nothing and return an empty string, which adds no line
	  // to the message log.
	  if(exists.size() == 1)
	    {
	      GamePiece gp = (GamePiece) exists.elementAt(0);
	      if(!gp.getLabel().equals(order.getParameters()[0]))
		{
		  gp.setLabel(order.getParameters()[0]);
		  buf.append(order.getUnitName());
		  buf.append(" changes name to ");
		  buf.append(order.getParameters()[0]);
		}
	    }
	  return buf.toString();
	}

}
