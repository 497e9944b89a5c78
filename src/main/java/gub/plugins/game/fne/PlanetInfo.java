/*
 * Holds one planet's state as plain fields: its IDs, PDU count, last devastation turn, fighters,
 * damage points, owner race and a type. The type is one of MINOR, MAJOR or CAPITOL. Equality
 * compares only the type, so two different planets of the same type are equal.
 */
package gub.plugins.game.fne;

import java.io.Serializable;

public class PlanetInfo implements Serializable {
	private static final long serialVersionUID = -8815164899777120340L;
	int serverPlanetId;
	String planetId;
	short numOfPdus;
	short turnOfLastDevastation;
	short fighters;
	short damagePoints;
	int igce;
	short type;
	String ownerRace;

	/**
	 * These short values are what the type field holds; setType(String) maps "minor", "major" and
	 * "capitol" onto them.
	 */
	public static final short MINOR = 0;
	public static final short MAJOR = 1;
	public static final short CAPITOL = 2;
	
	public PlanetInfo() {}

	public PlanetInfo(short planetType) {
		this.type = planetType;
	}

	/**
	 * A null or non-PlanetInfo argument is unequal; IDs, owner and all counts are ignored.
	 */
	public boolean equals(Object obj) {
		if (obj == null) {
			return false; // it is no instance at all
		}

		if (!(obj instanceof PlanetInfo)) {
			return false; // no way they can be the same with different classes
		}

		final PlanetInfo pi = (PlanetInfo) obj;

		return (pi.getType() == this.type);
	}

	public String getOwnerRace() {
		return ownerRace;
	}

	public void setOwnerRace(String ownerRace) {
		this.ownerRace = ownerRace;
	}

	public int getServerPlanetId() {
		return serverPlanetId;
	}

	public void setServerPlanetId(int serverPlanetId) {
		this.serverPlanetId = serverPlanetId;
	}

	public String getPlanetId() {
		return planetId;
	}

	public void setPlanetId(String planetId) {
		this.planetId = planetId;
	}

	/**
	 * The stored short is widened to int on return, while the setter still takes a short.
	 */
	public int getNumOfPdus() {
		return numOfPdus;
	}

	public void setNumOfPdus(short numOfPdus) {
		this.numOfPdus = numOfPdus;
	}

	public short getTurnOfLastDevastation() {
		return turnOfLastDevastation;
	}

	public void setTurnOfLastDevastation(short turnOfLastDevastation) {
		this.turnOfLastDevastation = turnOfLastDevastation;
	}

	public short getFighters() {
		return fighters;
	}

	public void setFighters(short fighters) {
		this.fighters = fighters;
	}

	public short getDamagePoints() {
		return damagePoints;
	}

	public void setDamagePoints(short damagePoints) {
		this.damagePoints = damagePoints;
	}

	public int getIgce() {
		return igce;
	}

	public void setIgce(int igce) {
		this.igce = igce;
	}

	public short getType() {
		return type;
	}

	public void setType(short planetType) {
		this.type = planetType;
	}
	
	/**
	 * Matching is exact and case-sensitive, so a value such as "Minor" leaves the type unchanged.
	 */
	public void setType(String planetType) {
		// Unknown names leave the type unchanged.
		if ("minor".equals(planetType)) type=MINOR;
		else if ("major".equals(planetType)) type=MAJOR;
		else if ("capitol".equals(planetType)) type=CAPITOL;
	}
}
