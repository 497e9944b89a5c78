/*
 * Checked exception for a failed load, with an optional message and cause that AppException stores
 * and prints.
 */
package gub.exceptions;

public class LoadFailedException
    extends AppException
{
    static final long serialVersionUID = -6111262956980740536L;

    public LoadFailedException()
    {
    }

    public LoadFailedException(String msg)
    {
        super(msg);
    }

    public LoadFailedException(String msg, Throwable t)
    {
        super(msg, t);
    }
}
