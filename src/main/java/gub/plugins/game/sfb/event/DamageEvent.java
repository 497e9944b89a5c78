/*
 * One hit placed by the damage allocation chart: the die roll, the hit type of the chart cell,
 * the offset of the cell within the row and the box that took the hit.
 */
package gub.plugins.game.sfb.event;

import gub.plugins.game.sfb.SSD;

public class DamageEvent {
	private int roll;
	private int hitType;
	private int hitOffset;
	private SSD.Box box;

	public DamageEvent(int roll, int hitType, int hitOffset, SSD.Box box) {
		this.roll = roll;
		this.hitType = hitType;
		this.hitOffset = hitOffset;
		this.box = box;
	}

	public int getRoll() { return roll; }
	public int getHitOffset() { return hitOffset; }
	public SSD.Box getBox() { return box; }
}
