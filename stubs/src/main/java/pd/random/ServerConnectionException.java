// Stand-in for an outside library that no registry serves, written from its callers in this program.
package pd.random;

/** Thrown when a random number service cannot be reached or gives a bad answer. */
public class ServerConnectionException extends Exception {
	public ServerConnectionException(String message) {
		super(message);
	}

	public ServerConnectionException(String message, Throwable cause) {
		super(message, cause);
	}
}
