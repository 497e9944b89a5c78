/*
 * Base of the filters handed to every OrderExecutor; an executor that knows the filter's type uses
 * it to decide which of its messages are reported.
 */
package gub.board.orders;

public abstract class OrderMessageFilter
{
	public abstract String getName();
}
