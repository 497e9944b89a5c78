/*
 * Base of the answers a Server hands to a Callback; a null exception means the request succeeded.
 */
package gub.net.server;

public class Result {
    private Throwable exception;

    public Result(Throwable exception) {
        this.exception = exception;
    }

    public Throwable getException() {
        return exception;
    }
}
