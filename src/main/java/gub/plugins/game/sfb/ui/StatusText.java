/*
 * One line of a box status list: the sub-box label and its status (1 undamaged, 2 destroyed,
 * 3 repaired), which the status lists show and edit.
 */
package gub.plugins.game.sfb.ui;

public class StatusText {
	private String text;
	private int status;

	public StatusText(String text, int status) {
		this.text = text;
		this.status = status;
	}

	public String getText() {
		return text;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String toString() {
		return text;
	}
}
