/*
 * Adds per-arc tracking to a battery weapon: one last-fired value and one status value for each
 * arc, where status is UNDESTROYED, DAMAGED or DESTROYED. toString writes the two tracking lines
 * and then the parent weapon text. The single-string factory reads that text back, and the array
 * factories apply it to each element. The constructors take the weapon data from a plain
 * BatteryWeapon and size the tracking arrays to its arcs.
 */
package gub.plugins.game.starmada_nova;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

public class BatteryWeaponTracking extends ShipCardDefinition.BatteryWeapon {
	static final long serialVersionUID = 166493632042543L;

	/**
	 * Codes stored in the weaponStatus array. A new array holds 0 in every slot, so every arc
	 * starts as UNDESTROYED.
	 */
	public static int UNDESTROYED = 0;
	public static int DAMAGED = 1;
	public static int DESTROYED = 2;

	/**
	 * Both arrays are indexed by arc, so when built from a weapon they have the same length as
	 * getArcsOfWeapon.
	 */
	private int[] lastFired;
	private int[] weaponStatus;

	/**
	 * Factory method for making an array from the table of {@link BatteryWeapon}s.
	 */
	public static BatteryWeaponTracking[] createBatteryWeaponTrackingArray(ShipCardDefinition.BatteryWeapon[] lines) {
		// A null table gives null rather than an empty array. The same holds for the other two
		// array factories.
		if (lines == null) return null;

		BatteryWeaponTracking[] results = new BatteryWeaponTracking[lines.length];
		for (int i = 0; i < lines.length; i++) {
			results[i] = new BatteryWeaponTracking(lines[i]);
		}
		return results;
	}

	/**
	 * Factory method for making an array from the table of strings representing {@link BatteryWeapon}s.
	 */
	public static BatteryWeaponTracking[] createBatteryWeaponTrackingArray(String[] lines) {
		if (lines == null) return null;

		BatteryWeaponTracking[] results = new BatteryWeaponTracking[lines.length];
		for (int i = 0; i < lines.length; i++) {
			// Each string is parsed on its own with the single-string factory, so one element must
			// hold the whole multi-line text of one weapon.
			results[i] = createBatteryWeaponTrackingArray(lines[i]);
		}
		return results;
	}

	/**
	 * Factory method for making an array of strings representing the array of {@link BatteryWeaponTracking}s.
	 */
	public static String[] createBatteryWeaponTrackingStringArray(BatteryWeaponTracking[] bwt) {
		if (bwt == null) return null;

		String[] results = new String[bwt.length];
		for (int i = 0; i < bwt.length; i++) {
			results[i] = bwt[i].toString();
		}
		return results;
	}

	/**
	 * Factory method for creating a single {@link BatteryWeaponTracking} from the string description. The string description is expected to be
	 * the previous result of {@link BatteryWeaponTracking#toString()}.
	 */
	public static BatteryWeaponTracking createBatteryWeaponTrackingArray(String text) {
		// Reads the text line by line. Lines with a colon set the last-fired or status values. A
		// line starting with ">>" adds a mode to the current weapon. Any other line starts a new
		// weapon. The tracking lines come before the weapon line, which matches the layout written
		// by toString.
		StringTokenizer st = new StringTokenizer(text, "\n");
		StringBuilder sb = new StringBuilder();
		int[] lf = new int[0];
		int[] ws = new int[0];
		ShipCardDefinition.BatteryWeapon bw = null;
		BatteryWeaponTracking result = null;

		while (st.hasMoreTokens()) {
			String token = st.nextToken().trim();
			int c = token.indexOf(":");
			// A weapon header must contain no colon. Otherwise it falls into the branch below and
			// is ignored unless it starts with one of the two tracking prefixes.
			if (c < 0) {
				if (token.startsWith(">>")) {
					if (bw != null) {
						bw.addWeaponMode(token.substring(2).trim());
					}
					continue;
				}
				// Reaching another header completes the weapon read so far, with the tracking
				// values parsed up to this point.
				if (bw != null) {
					result = new BatteryWeaponTracking(bw);
					result.setLastFired(lf);
					result.setWeaponStatus(ws);
				}
				bw = ShipCardDefinition.BatteryWeapon.createBatteryWeapon(token);
				continue;
			}

			// For example, "Last Fired: 3/0/2" sets lf to {3,0,2}. A value that is not a number
			// throws NumberFormatException.
			if (token.startsWith("Last Fired:")) {
				StringTokenizer st2 = new StringTokenizer(token.substring("Last Fired:".length()).trim(), "/");
				List array = new ArrayList();
				while (st2.hasMoreTokens()) {
					array.add(st2.nextToken().trim());
				}
				lf = new int[array.size()];
				for (int i = 0; i < array.size(); i++) {
					lf[i] = Integer.valueOf((String)array.get(i));
				}
				continue;
			}

			if (token.startsWith("Weapon Status:")) {
				StringTokenizer st2 = new StringTokenizer(token.substring("Weapon Status:".length()).trim(), "/");
				List array = new ArrayList();
				while (st2.hasMoreTokens()) {
					array.add(st2.nextToken().trim());
				}
				ws = new int[array.size()];
				for (int i = 0; i < array.size(); i++) {
					ws[i] = Integer.valueOf((String)array.get(i));
				}
				continue;
			}
		}
		// After the last line, the weapon named by the last header, together with its modes,
		// becomes the result. With no header at all, null is returned.
		if (bw != null) {
			result = new BatteryWeaponTracking(bw);
			result.setLastFired(lf);
			result.setWeaponStatus(ws);
		}

		return result;
	}

	public BatteryWeaponTracking() {
		super();
		setLastFired(new int[0]);
		setWeaponStatus(new int[0]);
	}

	public BatteryWeaponTracking(ShipCardDefinition.BatteryWeapon bw) {
		super();
		// The weapon data must be copied first, because the tracking arrays below are sized from
		// the copied arcs.
		copyWeaponInfo(bw);
		if (this.getArcsOfWeapon() != null) {
			setLastFired(new int[this.getArcsOfWeapon().length]);
			setWeaponStatus(new int[this.getArcsOfWeapon().length]);
		}
	}

	protected void copyWeaponInfo(ShipCardDefinition.BatteryWeapon bw) {
		// Takes the arcs, battery and modes from bw through its getters and setters.
		setArcsOfWeapon(bw.getArcsOfWeapon());
		setBattery(bw.getBattery());
		setModes(bw.getModes());
	}

	@Override
	public String toString() {
		// Example output: "Last Fired: 3/0\nWeapon Status: 0/2\n" followed by the parent text. The
		// single-string factory can read this layout back.
		StringBuilder sb = new StringBuilder();

		sb.append("Last Fired: ");
		for (int i = 0; i < lastFired.length; i++) {
			if (i > 0) sb.append("/");
			sb.append(lastFired[i]);
		}
		sb.append("\nWeapon Status: ");
		for (int i = 0; i < weaponStatus.length; i++) {
			if (i > 0) sb.append("/");
			sb.append(weaponStatus[i]);
		}

		sb.append("\n");
		sb.append(super.toString());

		return sb.toString();
	}

	/**
	 * @return the lastFired
	 */
	public int[] getLastFired() {
		return lastFired;
	}

	/**
	 * @param lastFired
	 *            the lastFired to set
	 */
	public void setLastFired(int[] lastFired) {
		this.lastFired = lastFired;
	}

	/**
	 * @return the weaponStatus
	 */
	public int[] getWeaponStatus() {
		return weaponStatus;
	}

	/**
	 * @param weaponStatus
	 *            the weaponStatus to set
	 */
	public void setWeaponStatus(int[] weaponStatus) {
		this.weaponStatus = weaponStatus;
	}

}
