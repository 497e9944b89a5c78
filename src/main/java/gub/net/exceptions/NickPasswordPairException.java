/*
 * The server refused the nick and password pair (IRC numeric 522).
 */
package gub.net.exceptions;

public class NickPasswordPairException extends Exception {
    public NickPasswordPairException() {
    }
}
