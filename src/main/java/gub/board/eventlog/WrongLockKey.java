/*
 * Thrown by EventLog when an entry is deleted or edited with a lock key other than the one it was
 * created with.
 */
package gub.board.eventlog;

public class WrongLockKey extends Exception
{
	public WrongLockKey()
	{
		super("The lock key does not match the entry");
	}
}
