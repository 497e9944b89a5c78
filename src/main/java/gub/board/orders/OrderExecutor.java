/*
 * Base of the order executors that ProcessOrdersFrame looks up by order type in the plugin's
 * executor map. Each one carries out a single order against the game and returns the text to show
 * in the message area, an empty string when there is nothing to report.
 */
package gub.board.orders;

import gub.GameController;

public abstract class OrderExecutor
{
	public abstract String execute(GameController controller, Order order, OrderMessageFilter filter) throws OrderExecutionException;
}
