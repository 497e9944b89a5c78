/*
 * Told by a DACAllocator when an allocation starts, for every hit it places and when it ends.
 */
package gub.plugins.game.fc.event;

public interface DamageListener {
	public void startDamage();
	public void hitAllocated(DamageEvent e);
	public void endDamage();
}
