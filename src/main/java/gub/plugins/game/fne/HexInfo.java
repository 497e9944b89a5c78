/*
 * Records what is known about one hex: its location, its original and current owner race, the
 * planets in it and a list of system names. Planets and systems are plain arrays that are rebuilt
 * by copying on each change. Both stay null until their first entry, so callers of getPlanets and
 * getSystems must handle null. Two HexInfo objects are equal when their locations are equal.
 */
package gub.plugins.game.fne;

import gub.plugins.game.fne.server.FNEServer;

import java.io.Serializable;

import pd.pfranz.map.BoardLocation;

public class HexInfo implements Serializable {
	private static final long serialVersionUID = 6704108671076783673L;
	String originalOwnerRace;
	String ownerRace;
	BoardLocation location;
	PlanetInfo planets[];
	String systems[] = null;

	public HexInfo() {
		super();
	}

	public HexInfo(BoardLocation location) {
		this.location = location;
	}

	public HexInfo(BoardLocation location, String originalOwnerRace,
			String ownerRace) {
		this.location = location;
		this.originalOwnerRace = originalOwnerRace;
		this.ownerRace = ownerRace;
	}

	public boolean equals(Object obj) {
		if (obj == null) {
			return false; // it is no instance at all
		}

		if (!(obj instanceof HexInfo)) {
			return false; // no way they can be the same with different classes
		}

		final HexInfo hi = (HexInfo) obj;
		// The same reference, including both locations being null, counts as equal. A null
		// location here against a non-null one is unequal; otherwise BoardLocation.equals decides.
		if (hi.getLocation() == this.location) {
			return true; // handles same null objects
		}
		if (this.location == null) {
			return false; // handles the case where this location is null and the
			// other is not
		}

		// at this point this.location is not null and hi.getLocation is not
		// null
		return this.location.equals(hi.getLocation());
	}

	public BoardLocation getLocation() {
		return location;
	}

	public void setLocation(BoardLocation location) {
		this.location = location;
	}

	/**
	 * Splits a packed number with x in the hundreds and y in the last two digits: 1205 gives x 12
	 * and y 5. Only y values below 100 can be expressed this way.
	 */
	public void setLocation(int loc) {
		final int x = loc / 100;
		final int y = loc % 100;
		this.location = new BoardLocation(x, y);
	}

	public String getOriginalOwnerRace() {
		return originalOwnerRace;
	}

	/**
	 * Both owner setters store the name after passing it through FNEServer.capitalize, while the
	 * three-argument constructor stores the names exactly as given.
	 */
	public void setOriginalOwnerRace(String ownerRace) {
		this.originalOwnerRace = FNEServer.capitalize(ownerRace);
	}

	public String getOwnerRace() {
		return ownerRace;
	}

	public void setOwnerRace(String ownerRace) {
		this.ownerRace = FNEServer.capitalize(ownerRace);
	}

	/**
	 * Each add copies the array into a new one that is one slot longer and puts the planet last.
	 * No duplicate check is made here.
	 */
	public void addPlanet(PlanetInfo planet) {
		if (this.planets == null) {
			this.planets = new PlanetInfo[1];
		} else {
			final PlanetInfo a[] = new PlanetInfo[this.planets.length + 1];
			System.arraycopy(this.planets, 0, a, 0, this.planets.length);
			this.planets = a;
		}
		this.planets[this.planets.length - 1] = planet;
	}

	/**
	 * A linear search by server ID that returns null when there are no planets or none match.
	 */
	public PlanetInfo findPlanet(int serverPlanetID) {
		if (this.planets == null) {
			return null;
		}

		for (int a = 0; a < this.planets.length; a++) {
			if (this.planets[a].getServerPlanetId() == serverPlanetID) {
				return this.planets[a];
			}
		}

		return null;
	}

	public PlanetInfo findPlanet(String planetID) {
		if (this.planets == null) {
			return null;
		}

		for (int a = 0; a < this.planets.length; a++) {
			if (this.planets[a].getPlanetId().equals(planetID)) {
				return this.planets[a];
			}
		}

		return null;
	}

	/**
	 * Replaces the first planet with the same planet ID, or appends the planet when none matches.
	 */
	public void updatePlanet(PlanetInfo planet) {
		if (this.planets == null) {
			this.addPlanet(planet);
			return;
		}

		for (int a = 0; a < this.planets.length; a++) {
			if (this.planets[a].getPlanetId().equals(planet.getPlanetId())) {
				this.planets[a] = planet;
				return;
			}
		}

		this.addPlanet(planet);
	}

	public PlanetInfo[] getPlanets() {
		return planets;
	}

	public void setPlanets(PlanetInfo planets[]) {
		this.planets = planets;
	}

	/**
	 * Keeps system names unique: an existing name returns early, and a new one is appended to a
	 * copy that is one slot longer.
	 */
	public void addSystem(String system) {
		// Make sure that there is an array to search and grow.
		if (this.systems == null) {
			this.systems = new String[0];
		}

		// See if the system already exists.
		for (int a = 0; a < this.systems.length; a++) {
			if (systems[a].equals(system)) {
				return;
			}
		}

		// Resize the string array.
		final String b[] = new String[this.systems.length + 1];
		System.arraycopy(this.systems, 0, b, 0, this.systems.length);
		this.systems = b;
		this.systems[this.systems.length - 1] = system;
	}

	public void removeSystem(String system) {
		// See if the system exists.
		if (this.systems == null) {
			return;
		}

		// If a name appears more than once, the index of the last match is kept.
		int target = -1;
		for (int a = 0; a < systems.length; a++) {
			if (systems[a].equals(system)) {
				target = a;
			}
		}

		if (target < 0) {
			return;
		}

		// Removing the only system leaves no array at all.
		if (target == 0 && systems.length == 1) {
			systems = null;
			return;
		}

		// It now exists and is in System.
		final String[] b = new String[systems.length - 1];

		// Resize the string array.
		if (target != 0) {
			System.arraycopy(systems, 0, b, 0, target);
		}

		if (target != systems.length) {
			System
					.arraycopy(systems, target + 1, b, target,
							systems.length - target - 1);
		}

		systems = b;
	}

	public String[] getSystems() {
		return this.systems;
	}
}
