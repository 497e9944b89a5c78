/*
 * The server refused the login.
 */
package gub.net.exceptions;

public class LoginException extends Exception {
    public LoginException() {
    }
}
