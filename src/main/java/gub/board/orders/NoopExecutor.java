/*
 * Executes an order by doing nothing and returning an empty report.
 */
package gub.board.orders;

import gub.GameController;

public class NoopExecutor extends OrderExecutor
{
	public NoopExecutor()
	{
	}
	
	public String execute(GameController controller, Order order, OrderMessageFilter filter) throws OrderExecutionException
	{
        return("");
    }
}
