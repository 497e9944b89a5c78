/*
 * Thrown when a speed plot change breaks the movement rules.
 */
package gub.plugins.game.sfb.exceptions;

public class InvalidSpeedChangeException extends Exception {
	static final long serialVersionUID = 4196430317762935812L;

	public InvalidSpeedChangeException(String msg) {
		super(msg);
	}
}
