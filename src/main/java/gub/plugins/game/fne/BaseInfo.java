/*
 * Records a base's board location, kind code and damage taken. getKind turns kind codes 1 to 4
 * into display names.
 */
package gub.plugins.game.fne;

import java.io.Serializable;

import pd.pfranz.map.BoardLocation;

/**
 * starbase class
 * Keeps track of a base's info. Location, type, damage.
 */
public class BaseInfo implements Serializable{
	/**
	 * A fixed id keeps earlier serialized BaseInfo objects readable after the class changes.
	 */
	static final long serialVersionUID = -962010082600544152L;
	public static final short MOBILE_BASE=1;
	public static final short BASE_STATION=2;
	public static final short BATTLE_STATION=3;
	public static final short STARBASE=4;

	private String systemId; //if not null, its in this system, otherwise its free in space
	private BoardLocation location;
	/**
	 * Starts at 0, which matches none of the constants, so getKind gives empty text until
	 * setBaseType is called.
	 */
	private short baseType;
	private short damageTaken;
	/**
	 * Any code outside 1 to 4 yields an empty string.
	 */
	public static String getKind(short i) {
		switch(i){
			case BASE_STATION: return "Base Station";
			case MOBILE_BASE: return "Mobile Base";
			case BATTLE_STATION: return "Battle Station";
			case STARBASE: return "Starbase";
		}
		return "";
	}
	public BaseInfo(BoardLocation location) {
		this.location=location;
	}

	public BoardLocation getLocation() {
		return location;
	}

	public String getSystemId() {
		return systemId;
	}

	public short getBaseType() {
		return baseType;
	}

	public void setBaseType(short b) {
		baseType = b;
	}

	public short getDamageTaken() {
		return damageTaken;
	}

	public void setDamageTaken(short b) {
		damageTaken = b;
	}

}
