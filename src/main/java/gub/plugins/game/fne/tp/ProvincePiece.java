/*
 * A province of the fne map: a terrain piece spanning the hexes read from a scenario's
 * Provinces section, owned by a faction.
 */
package gub.plugins.game.fne.tp;

import gub.tp.MultiLocationTerrainPiece;
import gub.tp.TerrainPieceAttributes;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import pd.pfranz.map.BoardLocation;

public class ProvincePiece extends MultiLocationTerrainPiece {

	public ProvincePiece() {
		super();
		attributes = new ProvincePieceAttributes(this);
	}

	/**
	 * Used when a province is rebuilt from attributes sent by another client.
	 */
	public ProvincePiece(TerrainPieceAttributes attributes) {
		super(attributes);
	}

	public ProvincePieceAttributes getAttributes() {
		return (ProvincePieceAttributes) attributes;
	}

	/**
	 * Adds one hex to the province; a hex already in it is not added twice.
	 */
	public void addHex(BoardLocation hex) {
		BoardLocation[] hexes = (BoardLocation[]) getAttributes().getAttribute(ProvincePieceAttributes.BOARD_LOCATION_GROUP_ATTRIBUTE);
		List<BoardLocation> list = new ArrayList<BoardLocation>();
		if (hexes != null)
			list.addAll(Arrays.asList(hexes));
		if (list.contains(hex))
			return;
		list.add(hex);
		getAttributes().setBoardLocationGroup(list.toArray(new BoardLocation[list.size()]));
	}
}
