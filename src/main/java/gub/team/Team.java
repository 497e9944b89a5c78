/*
 * A board list entry of kind "Team", keyed by team name, whose value is the list of player names;
 * the list is created on the first addPlayer, and the other methods treat a missing list as empty.
 */
package gub.team;

import gub.board.list.BoardListEntry;

import java.util.ArrayList;
import java.util.List;

public class Team extends BoardListEntry {
	private static final long serialVersionUID = 6498052030266898807L;

	public Team(final String teamName) {
		super("Team", teamName);
	}

	public String getName() {
		return getKey();
	}

	public void addPlayer(final String name) {
		List playerList = getPlayerList();
		if (playerList == null) {
			// The new list is stored as the entry's value, so later calls see the same list.
			playerList = new ArrayList<String>();
			setValue(playerList);
		}
		// A name already on the team is not added again.
		if (playerList.contains(name) == false) {
			playerList.add(name);
		}
	}

	public void removePlayer(final String name) {
		List playerList = getPlayerList();
		if (playerList == null) {
			return;
		}
		playerList.remove(name);
	}

	public boolean isPlayer(final String name) {
		List playerList = getPlayerList();
		if (playerList == null) {
			return false;
		}
		return playerList.contains(name);
	}

	public List<String> getPlayerList() {
		return (List) getValue();
	}
}
