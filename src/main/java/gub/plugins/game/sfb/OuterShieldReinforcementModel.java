/*
 * Shield reinforcement table model whose shields follow the OuterShield formulas, with forward and
 * rear totals of the damage that passes through to internals. The totals look shields up by index
 * in the inherited shields vector, so indexes 0 to 5 must exist.
 */
package gub.plugins.game.sfb;

import java.util.Vector;

public class OuterShieldReinforcementModel extends ShieldReinforcementModel {
	/**
	 * Forward is shields 5, 0 and 1; rear is 2, 3 and 4. Each index is summed once.
	 */
	static final int[] forwardShields = {5,0,1};
	static final int[] rearShields = {2,3,4};
	
	public OuterShieldReinforcementModel(Vector v) {
		super(v,1,6);
	}
	
	public String getColumnName(int index) {
		switch (index) {
			// Only column 4 is relabelled; every other header comes from the base model.
			case 4 : return "Pass Thru";
		}
		return super.getColumnName(index);
	}

	protected Shield createShield() {
		return new OuterShield();
	}
	
	protected Shield[] createShieldArray(int size) {
		return new OuterShield[size];
	}
	
	public int getForwardDamage() {
		int totalDamage = 0;
		for (int i=0;i<forwardShields.length;i++) {
			Shield s = (Shield)shields.elementAt(forwardShields[i]);
			totalDamage += s.getInternals();
			s = null;
		}
		return totalDamage;
	}
	
	public int getRearDamage() {
		int totalDamage = 0;
		for (int i=0;i<rearShields.length;i++) {
			Shield s = (Shield)shields.elementAt(rearShields[i]);
			totalDamage += s.getInternals();
			s = null;
		}
		return totalDamage;
	}
	
	public class OuterShield extends Shield {
		// getVRF : (D+1)/2 dropping fractions up to max of (Str+R)/2
		// getInternals : D - Str - R - VRF Min 0
		// Shield Damage : Damage - VRF - R Min 0 Max Str
		// Remain Shield : VRF + Str + R - D Max Str Min 0
		
		public OuterShield() {
			super();
		}
		
		public int getMaximumVRF() {
			return (strength + reinforcement) / 2;
		}
		
		/**
		 * Worked example with strength 10, reinforcement 2 and damage 15. VRF is min(8, 6) = 6,
		 * and internals are 15 - 18, floored to 0. Shield damage is 15 - 8 = 7, and the remaining
		 * shield is 6 + 12 - 15 = 3.
		 */
		public int getVRF() {
			return Math.min((damage + 1) / 2, getMaximumVRF());
		}
		
		public int getInternals() {
			int totalDamage = damage - (strength + reinforcement + getVRF());
			if (totalDamage < 0) return 0;
			return totalDamage;
		}
		
		public int getShieldDamage() {
			int totalDamage = damage - (reinforcement + getVRF());
			if (totalDamage < 0) return 0;
			if (totalDamage > strength) return strength;
			return totalDamage;
		}
		
		public int getRemainingShield() {
			int totalShield = getVRF() + strength + reinforcement - damage;
			if (totalShield < 0) return 0;
			if (totalShield > strength) return strength;
			return totalShield;
		}
	}
}
