/*
 * Checked exception for a failed save, with an optional message and cause that AppException stores
 * and prints.
 */
package gub.exceptions;

public class SaveFailedException
    extends AppException
{
    static final long serialVersionUID = 480198351458469568L;

    public SaveFailedException()
    {
    }

    public SaveFailedException(String msg)
    {
        super(msg);
    }

    public SaveFailedException(String msg, Throwable t)
    {
        super(msg, t);
    }
}
