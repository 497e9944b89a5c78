/*
 * Signals that an order could not be executed, optionally wrapping the cause.
 */
package gub.board.orders;

@SuppressWarnings("serial")
public class OrderExecutionException extends Exception 
{
	public OrderExecutionException(String message)
	{
		super(message);
	}

	public OrderExecutionException(String message, Throwable t)
	{
		super(message, t);
	}
}
