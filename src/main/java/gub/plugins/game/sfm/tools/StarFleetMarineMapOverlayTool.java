/*
 * Opens a map-creator window built on MapOverlayTool whose legend lists every Star Fleet Marines
 * terrain color. createToolPalette hands the base tool the game-specific palette. startTool opens
 * the window with standalone false, and main opens it with standalone true.
 */
package gub.plugins.game.sfm.tools;

import gub.plugins.game.sfm.StarFleetMarinesGameBoard;
import gub.tools.MapOverlayTool;
import gub.tools.MapOverlayToolPalette;

import java.awt.Color;
import java.util.Vector;

import pd.pfranz.map.MapOverlay;
import pd.sgbeal.util.OrderedHash;

public class StarFleetMarineMapOverlayTool extends MapOverlayTool {

	public StarFleetMarineMapOverlayTool(boolean standalone) {
		super(standalone);
		MapOverlay mapOverlay = getMapOverlay();
		OrderedHash colors = StarFleetMarinesGameBoard.getTerrainColors();
		Vector keys = colors.getKeys();
		// Legend entries are added in the key order of the OrderedHash, so the legend follows the
		// order of the terrain color table; each name is paired with its own color.
		for (int i = 0; i < keys.size(); i++) {
			mapOverlay.addLegendEntry((String)keys.get(i), (Color)colors.get(keys.get(i)), -1);
		}
		
		setTitle("Star Fleet Marines Map Creator");
	}

	@Override
	public MapOverlayToolPalette createToolPalette() {
		return new StarFleetMarineMapOverlayToolPalette(this);
	}
	
	public static void startTool() {
		createFrame(false);
	}
	
	public static void createFrame(boolean standalone) {
		StarFleetMarineMapOverlayTool tool = new StarFleetMarineMapOverlayTool(standalone);
		tool.setVisible(true);

	}

	public static void main(String[] args) {
		createFrame(true);
	}

}
