/*
 * A Result that counts as successful exactly when it holds no exception.
 */
package gub.net.server.result;

import gub.net.server.Result;

public class SimpleResult extends Result
{
	public SimpleResult(Throwable t)
	{
		super(t);
	}

	public boolean isSuccessful()
	{
		return getException() == null;
	}
}
