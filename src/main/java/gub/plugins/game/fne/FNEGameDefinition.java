/*
 * The board setup of the FNE plugin: a hex map whose size a scenario's Board row may change, and
 * six-sided dice rolled one or two at a time.
 */
package gub.plugins.game.fne;

import gub.gd.GameDefinition;
import gub.gd.KindOfDice;
import pd.pfranz.map.BoardLocation;
import pd.pfranz.map.hex.HexMap;

public class FNEGameDefinition extends GameDefinition {
	public final static int MAP_WIDTH = 40;
	public final static int MAP_HEIGHT = 30;

	public FNEGameDefinition() {
		super();
		setFixedMap(false);
		setBoardSize(new BoardLocation(MAP_WIDTH, MAP_HEIGHT));
		HexMap map = new HexMap(15);
		map.setMapSize(new BoardLocation(MAP_WIDTH, MAP_HEIGHT));
		setMap(map);
		setDiceList(new KindOfDice[] { new KindOfDice(1, 6), new KindOfDice(2, 6) });
	}
}
