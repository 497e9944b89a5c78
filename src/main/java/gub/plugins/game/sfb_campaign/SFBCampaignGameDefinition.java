/*
 * The board setup of the campaign plugin: a hex map of 42 by 30 hexes that the players may
 * resize, and six-sided dice rolled one or two at a time.
 */
package gub.plugins.game.sfb_campaign;

import gub.gd.GameDefinition;
import gub.gd.KindOfDice;
import pd.pfranz.map.BoardLocation;
import pd.pfranz.map.hex.HexMap;

public class SFBCampaignGameDefinition extends GameDefinition {
	public final static int MAP_WIDTH = 42;
	public final static int MAP_HEIGHT = 30;

	public SFBCampaignGameDefinition() {
		super();
		setFixedMap(false);
		setBoardSize(new BoardLocation(MAP_WIDTH, MAP_HEIGHT));
		HexMap map = new HexMap(15);
		map.setMapSize(new BoardLocation(MAP_WIDTH, MAP_HEIGHT));
		setMap(map);
		setDiceList(new KindOfDice[] { new KindOfDice(1, 6), new KindOfDice(2, 6) });
	}
}
