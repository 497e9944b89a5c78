/*
 * Told when a box of a ship display component is clicked.
 */
package gub.plugins.game.sfb.event;

public interface SSDBoxSelectionListener {
	public void selectBox(SSDBoxSelectionEvent e);
}
