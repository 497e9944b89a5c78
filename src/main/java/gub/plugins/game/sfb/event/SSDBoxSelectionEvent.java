/*
 * A click on a ship display box: the component clicked, the box location and a command.
 */
package gub.plugins.game.sfb.event;

import java.util.EventObject;

public class SSDBoxSelectionEvent extends EventObject {
	static final long serialVersionUID = -2906212868712315770L;
	private int x;
	private int y;
	private String actionCommand;

	public SSDBoxSelectionEvent(Object source, int x, int y, String actionCommand) {
		super(source);
		this.x = x;
		this.y = y;
		this.actionCommand = actionCommand;
	}

	public int getX() { return x; }
	public int getY() { return y; }
	public String getActionCommand() { return actionCommand; }
}
