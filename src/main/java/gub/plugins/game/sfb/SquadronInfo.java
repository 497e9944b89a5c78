/*
 * One row of a squadron table: the squadron name and the text typed for it, empty until the user
 * enters a value.
 */
package gub.plugins.game.sfb;

public class SquadronInfo {
	public String name;
	public String info = "";

	public SquadronInfo(String name) {
		this.name = name;
	}
}
