/*
 * Holds a Starmada ship's game state as named attributes: trait strings, orientation, sensor and
 * evasion flags, track indexes, int-array tracks for hull, shield, engine and weapons, and battery
 * strings. Setting a ship definition file loads a ShipCardDefinition and copies its data into both
 * the current and the original slots. The damage methods change the stored hull and shield arrays
 * in place and fire a change event. decode splits off the definition filename and reloads the ship
 * from it.
 */
package gub.plugins.game.starmada_nova.gp;

import gub.GUB;
import gub.Util;
import gub.gp.GamePiece;
import gub.plugins.game.starmada_nova.BatteryWeaponTracking;
import gub.plugins.game.starmada_nova.ShipCardDefinition;
import gub.plugins.game.starmada_nova.SpecialTrait;

import java.io.IOException;

public class StarmadaShipGamePieceAttributes extends
		StarmadaMovingGamePieceAttributes {
	static final long serialVersionUID = 8166493632022543313L;

	public StarmadaShipGamePieceAttributes(GamePiece piece) {
		super(piece);
	}

	protected void initAttributes() {
		super.initAttributes();

		setAttribute("special_traits", "");
		setAttribute("original_tracking_traits", "");
		setAttribute("tracking_traits", "");
		setAttribute("flipped_orientation", Boolean.FALSE);
		setAttribute("active_sensor", Boolean.TRUE);
		setAttribute("evasive_action", Boolean.FALSE);
		setAttribute("hull_index", new Integer(0));
		setAttribute("weapon_index", new Integer(0));
		setAttribute("engine_index", new Integer(0));
		// Empty tracks mean zero hull and shield until a definition is loaded.
		setAttribute("hull_track", new int[0]);
		setAttribute("shield_track", new int[0]);
		setAttribute("original_hull_track", new int[0]);
		setAttribute("original_shield_track", new int[0]);
		setAttribute("engine_track", new int[0]);
		setAttribute("weapon_track", new int[0]);
		setAttribute("damage_track", new String[] {});
		setAttribute("weapon_batteries", new String[0]);
	}

	public void loadShipDefFilename(String defFile) {
		// Loads from the plugin directory; GUB.loadFilesAsResource decides whether the file is
		// read as a resource.
		setShipDefFilename(getPluginDir(), defFile,
				GUB.loadFilesAsResource());
	}

	public void setShipDefFilename(String parentDir, String defFile,
			boolean resource) {
		// Setting the name already stored returns at once. No reload happens, so damaged tracks
		// survive; for example, decode with an unchanged name keeps them.
		if (defFile != null && defFile.equals(getShipDefFilename()))
			return;
		// The name is stored before loading. If loading throws IOException, the previous name is
		// restored and every track and trait keeps its previous value.
		String previousDefFile = getShipDefFilename();
		setAttribute("shipDefFile", defFile);

		Util.debug("Starmada: setDef = " + defFile);
		System.out.println("setDef filename = " + defFile);
		System.out.println("setDef pluginId = " + getPluginId());
		try {
			ShipCardDefinition card = ShipCardDefinition.loadDefinition(
					parentDir, defFile, resource);
			setUnitType(card.getUnitType());
			setRace(card.getRace());
			setSpecialTraitsList(card.getSpecialTraits());
			// The card's tracking traits fill both the original and current slots, so a fresh load
			// starts with them equal.
			setOriginalTrackingTraitsList(card.getTrackingTraits());
			setTrackingTraitsList(card.getTrackingTraits());
			setEngineTrack(card.getThrustTrack());
			setWeaponTrack(card.getWeaponTrack());
			setHullTrack(card.getHullTrack());
			setShieldTrack(card.getShieldTrack());
			// The originals are copies, because damageHull and damageShield change the current
			// arrays in place and the card draws the damage as original minus current.
			setOriginalHullTrack(getHullTrack().clone());
			setOriginalShieldTrack(getShieldTrack().clone());
			setWeaponBatteries(BatteryWeaponTracking
					.createBatteryWeaponTrackingArray(card.getBatteries()));
		} catch (IOException ioe) {
			setAttribute("shipDefFile", previousDefFile);
			ioe.printStackTrace();
		}
	}

	public String getShipDefFilename() {
		return (String) getAttribute("shipDefFile");
	}

	public void setSpecialTraits(String traits) {
		setAttribute("special_traits", traits);
	}

	public String getSpecialTraits() {
		return (String) getAttribute("special_traits");
	}

	public void setSpecialTraitsList(SpecialTrait[] traits) {
		setAttribute("special_traits", SpecialTrait
				.createTraitsString(traits));
	}

	public SpecialTrait[] getSpecialTraitsList() {
		return SpecialTrait.processTraits(getSpecialTraits());
	}

	public void setTrackingTraits(String traits) {
		setAttribute("tracking_traits", traits);
	}

	public String getTrackingTraits() {
		return (String) getAttribute("tracking_traits");
	}

	public void setTrackingTraitsList(SpecialTrait[] traits) {
		setAttribute("tracking_traits", SpecialTrait
				.createTraitsString(traits));
	}

	public SpecialTrait[] getTrackingTraitsList() {
		return SpecialTrait.processTraits(getTrackingTraits());
	}

	public void setOriginalTrackingTraits(String traits) {
		setAttribute("original_tracking_traits", traits);
	}

	public String getOriginalTrackingTraits() {
		return (String) getAttribute("original_tracking_traits");
	}

	public void setOriginalTrackingTraitsList(SpecialTrait[] traits) {
		setAttribute("original_tracking_traits", SpecialTrait
				.createTraitsString(traits));
	}

	public SpecialTrait[] getOriginalTrackingTraitsList() {
		return SpecialTrait.processTraits(getOriginalTrackingTraits());
	}

	/**
	 * The weapon index picks one entry: track {3,2,1} with index 1 gives 2. A negative index gives
	 * 0. The index must be below the track length, which the default empty track never satisfies.
	 */
	public int getCurrentWeaponModifier() {
		int [] weaponTrack = getWeaponTrack();
		if ( weaponTrack == null )
			return 0;
		if ( getWeaponIndex() < 0 )
			return 0;
		return weaponTrack[getWeaponIndex()];
	}

	public int getCurrentEngine() {
		int[] engine = getEngineTrack();
		if ( engine == null )
			return 0;
		if ( getEngineIndex() < 0 || getEngineIndex() >= engine.length )
			return 0;
		return engine[getEngineIndex()];
	}

	/**
	 * Current shield is the sum of all entries: {2,3,0} gives 5.
	 */
	public int getCurrentShield() {
		int[] shield = getShieldTrack();
		if ( shield == null )
			return 0;
		int cur = 0;
		for ( int i : shield ) {
			cur += i;
		}
		return cur;
	}

	public int getCurrentHull() {
		int[] hull = getHullTrack();
		if ( hull == null )
			return 0;
		int cur = 0;
		for ( int i : hull ) {
			cur += i;
		}
		return cur;
	}
	
	/**
	 * Damage is used up from the first entry onward. For hull {2,3,4} and damage 4, entry 0
	 * absorbs 2 and becomes 0, and entry 1 drops to 1, giving {0,1,4}. The array from getHullTrack
	 * is changed in place, so the event below is what informs listeners. Damage beyond the total
	 * hull is discarded.
	 */
	public void damageHull(int damage) {
		boolean damagedSystem = false;
		int [] hull = getHullTrack();
		if (hull == null || damage <= 0)
			return;
		for(int i=0; i< hull.length && damage > 0; i++) {
			if ( hull[i] > damage) {
				hull[i] -= damage;
				damage = 0;
				damagedSystem = true;
			} else {
				damage -= hull[i];
				if ( hull[i] > 0 )
					damagedSystem = true;
				hull[i] = 0;
			}
		}
		if ( damagedSystem ) {
			fireHullTrackChange();
		}
	}
	
	/**
	 * Applies damage to the shield track and returns the damage left over.
	 */
	public int damageShield(int damage) {
		boolean damagedSystem = false;
		int [] shield = getShieldTrack();
		// Null shields or non-positive damage return 0, not the damage passed in.
		if (shield == null || damage <= 0)
			return 0;
		// For shield {1,2} and damage 5, both entries become 0 and 2 is returned for the caller to
		// apply elsewhere.
		for(int i=0; i< shield.length && damage > 0; i++) {
			if ( shield[i] > damage) {
				shield[i] -= damage;
				damage = 0;
				damagedSystem = true;
			} else {
				damage -= shield[i];
				if ( shield[i] > 0 )
					damagedSystem = true;
				shield[i] = 0;
			}
		}
		if ( damagedSystem ) {
			fireShieldTrackChange();
		}
		return damage;
	}

	public boolean isFlippedOrientation() {
		return getBooleanAttribute("flipped_orientation", false);
	}

	public void setFlippedOrientation(boolean flipped) {
		setAttribute("flipped_orientation", Boolean.valueOf(flipped));
	}

	public boolean isActiveSensor() {
		return getBooleanAttribute("active_sensor", true);
	}

	public void setActiveSensor(boolean activeSensor) {
		setAttribute("active_sensor", Boolean.valueOf(activeSensor));
	}

	public boolean isEvasiveAction() {
		// The true fallback applies only when the attribute is absent; initAttributes stores
		// false.
		return getBooleanAttribute("evasive_action", true);
	}

	public void setEvasiveAction(boolean evasiveAction) {
		setAttribute("evasive_action", Boolean.valueOf(evasiveAction));
	}

	public void setWeaponIndex(int weapon) {
		setIntAttribute("weapon_index", weapon);
	}

	public int getWeaponIndex() {
		return getIntAttribute("weapon_index", 0);
	}

	public void setEngineIndex(int engine) {
		setIntAttribute("engine_index", engine);
	}

	public int getEngineIndex() {
		return getIntAttribute("engine_index", 0);
	}

	public void setWeaponTrack(int[] weaponTrack) {
		setAttribute("weapon_track", weaponTrack);
	}

	public int[] getWeaponTrack() {
		return (int[]) getAttribute("weapon_track");
	}

	public void setEngineTrack(int[] thrustTrack) {
		setAttribute("engine_track", thrustTrack);
	}

	public int[] getEngineTrack() {
		return (int[]) getAttribute("engine_track");
	}

	public void setHullTrack(int[] hullTrack) {
		setAttribute("hull_track", hullTrack);
	}

	public int[] getHullTrack() {
		return (int[]) getAttribute("hull_track");
	}

	public void setOriginalHullTrack(int[] hullTrack) {
		setAttribute("original_hull_track", hullTrack);
	}

	public int[] getOriginalHullTrack() {
		return (int[]) getAttribute("original_hull_track");
	}

	public void fireHullTrackChange() {
		firePieceChangeEvent("hull_track");
	}

	public void setShieldTrack(int[] shieldTrack) {
		setAttribute("shield_track", shieldTrack);
	}

	public int[] getShieldTrack() {
		return (int[]) getAttribute("shield_track");
	}

	public void setOriginalShieldTrack(int[] shieldTrack) {
		setAttribute("original_shield_track", shieldTrack);
	}

	public int[] getOriginalShieldTrack() {
		return (int[]) getAttribute("original_shield_track");
	}

	public void fireShieldTrackChange() {
		firePieceChangeEvent("shield_track");
	}

	/**
	 * Batteries are stored as a String array and converted on every set and get.
	 */
	public void setWeaponBatteries(BatteryWeaponTracking[] batteryArray) {
		setAttribute("weapon_batteries", BatteryWeaponTracking
				.createBatteryWeaponTrackingStringArray(batteryArray));
	}

	public BatteryWeaponTracking[] getWeaponBatteries() {
		return BatteryWeaponTracking
				.createBatteryWeaponTrackingArray((String[]) getAttribute("weapon_batteries"));
	}

	public void setDamageTrack(String[] damages) {
		setAttribute("damage_track", damages);
	}

	/**
	 * Reads damage_track back; it takes no argument, which is what separates it from the setter
	 * with the same name.
	 */
	public String[] setDamageTrack() {
		return (String[]) getAttribute("damage_track");
	}

	/**
	 * The definition filename is the text after the last '|', and the rest goes to the base
	 * decode. For "x|y|ships/a.def", the base sees "x|y". Loading runs after the base decode, so
	 * the definition's tracks and traits are applied last. Input without '|' returns false
	 * untouched.
	 */
	public boolean decode(String value, String datafileName) {
		if (value.indexOf("|") < 0)
			return false;
		String shipDefFile = value.substring(value.lastIndexOf("|") + 1);
		boolean ok = super.decode(value.substring(0, value.lastIndexOf("|")),
				datafileName);
		loadShipDefFilename(shipDefFile);
		return ok && shipDefFile.equals(getShipDefFilename());
	}
}
