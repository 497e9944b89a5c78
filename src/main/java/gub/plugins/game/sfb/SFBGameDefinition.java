/*
 * The board setup of the starship plugin: a hex map of the standard 42 by 30 hex size, not fixed,
 * so the players may resize it, and six-sided dice rolled one or two at a time.
 */
package gub.plugins.game.sfb;

import gub.gd.GameDefinition;
import gub.gd.KindOfDice;
import pd.pfranz.map.BoardLocation;
import pd.pfranz.map.hex.HexMap;

public class SFBGameDefinition extends GameDefinition {
	public static final int MAP_WIDTH = 42;
	public static final int MAP_HEIGHT = 30;

	public SFBGameDefinition() {
		super();
		setFixedMap(false);
		setBoardSize(new BoardLocation(MAP_WIDTH, MAP_HEIGHT));
		HexMap map = new HexMap(15);
		map.setMapSize(new BoardLocation(MAP_WIDTH, MAP_HEIGHT));
		setMap(map);
		setDiceList(new KindOfDice[] { new KindOfDice(1, 6), new KindOfDice(2, 6) });
	}
}
