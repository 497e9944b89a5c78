/*
 * Thrown by RangeTracker when a range is asked for while one of its ends is not defined;
 * getRange does not declare it, so it is unchecked.
 */
package gub.board.rtracker;

public class UndefinedRangeException extends RuntimeException
{
	public UndefinedRangeException(String msg)
	{
		super(msg);
	}
}
