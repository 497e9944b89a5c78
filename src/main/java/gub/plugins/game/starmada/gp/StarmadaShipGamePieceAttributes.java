/*
 * Holds the state of one Starmada ship as named attributes: special traits, orientation and sensor
 * flags, and hull, engine and shield tracks, each read through a current index. It also holds
 * per-facet shield strengths with their own indexes and weapon batteries stored as strings.
 * setShipDefFilename fills most of this from a ShipCardDefinition, and the encoded form ends with
 * that definition's file name.
 */
package gub.plugins.game.starmada.gp;

import gub.GUB;
import gub.Util;
import gub.gp.GamePiece;
import gub.plugins.game.starmada.BatteryWeaponTracking;
import gub.plugins.game.starmada.ShipCardDefinition;
import gub.plugins.game.starmada.ShipCardDefinition.ShieldFacet;
import gub.plugins.game.starmada.SpecialTrait;

import java.io.IOException;

public class StarmadaShipGamePieceAttributes extends
		StarmadaMovingGamePieceAttributes {

	static final long serialVersionUID = 8166493632022543313L;

	public StarmadaShipGamePieceAttributes(GamePiece gamePiece) {
		super(gamePiece);
	}

	/**
	 * Defaults are empty tracks, indexes at 0, active sensor on, and no flipping or evasive
	 * action, so a ship with no definition loaded still has non-null arrays.
	 */
	protected void initAttributes() {
		super.initAttributes();

		setAttribute("special_traits", "");
		setAttribute("flipped_orientation", Boolean.FALSE);
		setAttribute("active_sensor", Boolean.TRUE);
		setAttribute("evasive_action", Boolean.FALSE);
		setAttribute("hull_index", new Integer(0));
		setAttribute("shield_index", new Integer(0));
		setAttribute("engine_index", new Integer(0));

		setAttribute("hull_track", new int[] {});
		setAttribute("engine_track", new int[] {});
		setAttribute("shield_track", new int[] {});
		setAttribute("damage_track", new String[] {});
		setAttribute("weapon_batteries", new String[] {});
		setAttribute("shield_facets", new ShieldFacet[] {});
		setAttribute("shield_facets_index", new int[] {});
	}

	/**
	 * Uses the piece's plugin directory. The library's loadFilesAsResource flag decides whether
	 * the definition is read as a URL resource.
	 */
	public void loadShipDefFilename(String definitionFilename) {
		setShipDefFilename(getPluginDir(), definitionFilename, GUB
				.loadFilesAsResource());
	}

	public void setShipDefFilename(String pluginsDir,
			String definitionFilename, boolean fromURL) {
		// Returns early when the name equals the stored one, which avoids reloading and resetting
		// tracks. A null name is always stored and loaded.
		if (definitionFilename != null
				&& definitionFilename.equals(getShipDefFilename())) {
			return;
		}
		// The name is stored before loading. After an IOException the earlier name is restored,
		// and the tracks keep their earlier values.
		String previousFilename = getShipDefFilename();
		setAttribute("shipDefFile", definitionFilename);
		Util.debug("Starmada: setDef = " + definitionFilename);

		System.out.println("setDef filename = " + definitionFilename);
		System.out.println("setDef pluginId = " + getPluginId());
		try {
			ShipCardDefinition def = ShipCardDefinition.loadDefinition(
					pluginsDir, definitionFilename, fromURL);
			setUnitType(def.getUnitType());
			setRace(def.getRace());
			setSpecialTraitsList(def.getSpecialTraits());
			setEngineTrack(def.getEngineTrack());
			setHullTrack(def.getHullTrack());
			setShieldTrack(def.getShieldTrack());
			ShieldFacet[] shields = def.getShields();
			setShieldFacets(shields);
			// A zero-filled index array the same length as the facets puts every facet at its
			// first strength entry and keeps both arrays in step.
			setShieldFacetsIndex(new int[shields.length]);
			// Batteries become tracking objects here; setWeaponBatteries then turns them into
			// strings for storage.
			setWeaponBatteries(BatteryWeaponTracking
					.createBatteryWeaponTrackingArray(def.getBatteries()));
		} catch (IOException e) {
			e.printStackTrace();
			setAttribute("shipDefFile", previousFilename);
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

	/**
	 * Traits are kept as one string made by SpecialTrait; getSpecialTraitsList parses it again on
	 * each call.
	 */
	public void setSpecialTraitsList(SpecialTrait[] traits) {
		setAttribute("special_traits", SpecialTrait.createTraitsString(traits));
	}

	public SpecialTrait[] getSpecialTraitsList() {
		return SpecialTrait.processTraits(getSpecialTraits());
	}

	public void setEngineIndex(int i) {
		setIntAttribute("engine_index", i);
	}

	/**
	 * Reads the engine track at the current engine index. A null track or an index outside the
	 * track gives 0.
	 */
	public int getCurrentEngine() {
		int value[] = getEngineTrack();
		if (value == null)
			return 0;
		if (getEngineIndex() < 0 || getEngineIndex() >= value.length)
			return 0;
		return value[getEngineIndex()];
	}

	/**
	 * Same lookup as getCurrentEngine, for the shield track and shield index.
	 */
	public int getCurrentShield() {
		int value[] = getShieldTrack();
		if (value == null)
			return 0;
		if (getShieldIndex() < 0 || getShieldIndex() >= value.length)
			return 0;
		return value[getShieldIndex()];
	}

	/**
	 * Same lookup as getCurrentEngine, for the hull track and hull index.
	 */
	public int getCurrentHull() {
		int value[] = getHullTrack();
		if (value == null)
			return 0;
		if (getHullIndex() < 0 || getHullIndex() >= value.length)
			return 0;
		return value[getHullIndex()];
	}

	public boolean isFlippedOrientation() {
		return getBooleanAttribute("flipped_orientation", false);
	}

	public void setFlippedOrientation(boolean b) {
		setAttribute("flipped_orientation", b);
	}

	public boolean isActiveSensor() {
		return getBooleanAttribute("active_sensor", true);
	}

	public void setActiveSensor(boolean b) {
		setAttribute("active_sensor", b);
	}

	public boolean isEvasiveAction() {
		return getBooleanAttribute("evasive_action", true);
	}

	public void setEvasiveAction(boolean b) {
		setAttribute("evasive_action", b);
	}

	public int getEngineIndex() {
		return getIntAttribute("engine_index", 0);
	}

	public void setShieldIndex(int i) {
		setIntAttribute("shield_index", i);
	}

	public int getShieldIndex() {
		return getIntAttribute("shield_index", 0);
	}

	public void setHullIndex(int i) {
		setIntAttribute("hull_index", i);
	}

	public int getHullIndex() {
		return getIntAttribute("hull_index", 0);
	}

	public void setEngineTrack(int[] track) {
		setAttribute("engine_track", track);
	}

	public int[] getEngineTrack() {
		return (int[]) getAttribute("engine_track");
	}

	public void setHullTrack(int[] track) {
		setAttribute("hull_track", track);
	}

	public int[] getHullTrack() {
		return (int[]) getAttribute("hull_track");
	}

	public void setShieldTrack(int[] track) {
		setAttribute("shield_track", track);
	}

	public int[] getShieldTrack() {
		return (int[]) getAttribute("shield_track");
	}

	public void setShieldFacets(ShieldFacet[] f) {
		setAttribute("shield_facets", f);
	}

	public ShieldFacet[] getShieldFacets() {
		return (ShieldFacet[]) getAttribute("shield_facets");
	}

	/**
	 * The attribute holds only strings, so changes to tracking objects from getWeaponBatteries
	 * last only once they are passed back here.
	 */
	public void setWeaponBatteries(BatteryWeaponTracking[] tracks) {
		setAttribute("weapon_batteries",
				BatteryWeaponTracking
						.createBatteryWeaponTrackingStringArray(tracks));
	}

	public BatteryWeaponTracking[] getWeaponBatteries() {
		return BatteryWeaponTracking.createBatteryWeaponTrackingArray((String[]) getAttribute("weapon_batteries"));
	}

	/**
	 * Gives each facet's strength at its own index. For example, strengths {3,2,1} with index 1
	 * give 2. The index array must not be longer than the facet array.
	 */
	public int[] getCurrentShieldsFacets() {
		ShieldFacet[] sFacets = getShieldFacets();
		int[] tracks = getShieldFacetsIndex();
		if (sFacets == null || tracks == null)
			return null;
		int[] shields = new int[tracks.length];
		for (int i = 0; i < tracks.length; i++) {
			shields[i] = sFacets[i].getShieldStrength()[tracks[i]];
		}
		return shields;
	}

	public void setShieldFacetsIndex(int[] facets) {
		setAttribute("shield_facets_index", facets);
	}

	public int[] getShieldFacetsIndex() {
		return (int[]) getAttribute("shield_facets_index");
	}

	public void setDamageTrack(String[] damage) {
		setAttribute("damage_track", damage);
	}

	public String[] setDamageTrack() {
		return (String[]) getAttribute("damage_track");
	}

	/**
	 * Treats the part after the last "|" as the ship definition file name. It loads it only after
	 * the parent has decoded the rest, and returns the parent's result, or false if the definition
	 * could not be loaded. Input without "|" returns false untouched.
	 */
	public boolean decode(String encoded, String fcfcDir) {
		if (encoded.indexOf("|") < 0) {
			return false;
		}
		String ssdFile = encoded.substring(encoded.lastIndexOf("|") + 1);
		boolean b = super.decode(encoded.substring(0, encoded.lastIndexOf("|")),
				fcfcDir);
		loadShipDefFilename(ssdFile);
		return b && ssdFile.equals(getShipDefFilename());
	}
}
