/*
 * The connection to the server was lost without a logout.
 */
package gub.net.exceptions;

public class ForcedDisconnectException extends Exception {
    public ForcedDisconnectException() {
    }
}
