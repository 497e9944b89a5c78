/*
 * One hit placed by the damage allocation chart: the die roll, the hit type of the chart cell
 * and the box that took the hit.
 */
package gub.plugins.game.fc.event;

import gub.plugins.game.fc.SSD;

public class DamageEvent {
	private int roll;
	private int hitType;
	private SSD.Box box;

	public DamageEvent(int roll, int hitType, SSD.Box box) {
		this.roll = roll;
		this.hitType = hitType;
		this.box = box;
	}

	public int getRoll() { return roll; }
	public SSD.Box getBox() { return box; }
}
