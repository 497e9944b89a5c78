/*
 * A SimpleResult for a login; a null throwable means the login succeeded.
 */
package gub.net.server.result;

public class LoginResult extends SimpleResult
{
	public LoginResult(Throwable t)
	{
		super(t);
	}
}
