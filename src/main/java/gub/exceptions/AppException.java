/*
 * Base checked exception that keeps a separate causing Throwable and prints that cause's stack
 * trace after its own.
 */
package gub.exceptions;

import java.io.PrintStream;
import java.io.PrintWriter;

public class AppException
    extends Exception
{
    static final long serialVersionUID = -3587571853166765237L;

    /**
     * Kept apart from Throwable's own cause, so it is reported only by this class's
     * printStackTrace and getCausedBy.
     */
    private Throwable causedBy;

    public AppException()
    {
        causedBy = null;
    }

    public AppException(String message)
    {
        super(message);
        causedBy = null;
    }

    public AppException(String message, Throwable t)
    {
        super(message);
        causedBy = t;
    }

    public void printStackTrace(PrintStream pw)
    {
        super.printStackTrace(pw);
        if (causedBy != null)
        {
            // The cause's full trace follows the label, so nested AppExceptions print each cause
            // in turn.
            pw.println("Caused By: ");
            causedBy.printStackTrace(pw);
        }
    }

    public void printStackTrace(PrintWriter pw)
    {
        super.printStackTrace(pw);
        if (causedBy != null)
        {
            pw.println("Caused By: ");
            causedBy.printStackTrace(pw);
        }
    }

    public Throwable getCausedBy()
    {
        return causedBy;
    }
}
