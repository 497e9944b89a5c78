/*
 * Holds the state for one side of a battle: its name, its allowed races, a read-only flag, its
 * board panel, and the fleets and ships added to it. Pieces are only ever appended. The getters
 * return the live Vectors.
 */
package gub.plugins.game.fne;

import gub.plugins.game.fne.gp.UnitGamePiece;

import java.util.ArrayList;
import java.util.Vector;

class SideInfo {
	ArrayList races;
	String name;
	boolean readOnly = false;
	Vector fleets = new Vector(), ships = new Vector();
	BattleBoardPanel board;

	public BattleBoardPanel getBoard() {
		return board;
	}

	public void setBoard(BattleBoardPanel board) {
		this.board = board;
	}

	public SideInfo() {
		super();
	}

	public void setRaces(ArrayList races) {
		this.races = races;
	}

	/**
	 * Returns false when no race list has been set.
	 */
	public boolean containsRace(String race) {
		if (races == null)
			return false;
		return races.contains(race);
	}

	public void setName(String name) {
		this.name = name;

	}

	public String getName() {
		return name;
	}

	/**
	 * The no-argument form makes the side read-only.
	 */
	public void setReadOnly() {
		setReadOnly(true);
	}

	public void setReadOnly(boolean flag) {
		readOnly = flag;
	}

	public boolean readOnly() {
		return readOnly;
	}

	public void addFleet(UnitGamePiece fleet) {
		fleets.addElement(fleet);
	}

	public Vector getFleets() {
		return fleets;
	}

	public void addShip(UnitGamePiece ship) {
		ships.addElement(ship);
	}

	public Vector getShips() {
		return ships;
	}

}
