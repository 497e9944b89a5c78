/*
 * Describes a logout. Any recorded exception marks it as forced, and a NickPasswordPairException
 * also marks it as a bad user name and password.
 */
package gub.net.server.result;

import gub.net.exceptions.NickPasswordPairException;
import gub.net.server.Result;

public class LogoutResult extends Result
{
	public LogoutResult(Throwable t)
	{
		super(t);
	}

	public boolean isForced()
	{
		return getException() != null;
	}

	public boolean isBadUsernamePassword()
	{
		return getException() instanceof NickPasswordPairException;
	}
}
