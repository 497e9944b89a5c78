/*
 * The nation of a faction: a terrain piece named by its "Nation" attribute whose hexes are those
 * of the provinces the faction currently holds.
 */
package gub.plugins.game.fne.tp;

import gub.GameController;
import gub.tp.MultiLocationTerrainPiece;
import gub.tp.MultiLocationTerrainPieceAttributes;
import gub.tp.TerrainPiece;
import gub.tp.TerrainPieceAttributes;

import java.util.ArrayList;
import java.util.List;

import pd.pfranz.map.BoardLocation;
import pd.pfranz.map.BoardLocationGroup;

public class NationPiece extends MultiLocationTerrainPiece {
	public static final String NATION_ATTRIBUTE = "Nation";

	public NationPiece() {
		super();
		// A nation draws nothing of its own; its provinces are drawn.
		getAttributes().setAttribute(TerrainPieceAttributes.TYPE_ATTRIBUTE, NATION_ATTRIBUTE, false);
		getAttributes().setAttribute(TerrainPieceAttributes.TRANSPARENT_ATTRIBUTE, Boolean.TRUE, false);
		((MultiLocationTerrainPieceAttributes) getAttributes()).setBoardLocationGroup(new BoardLocation[0]);
	}

	public NationPiece(TerrainPieceAttributes attributes) {
		super(attributes);
	}

	public void setNation(String nation) {
		getAttributes().setAttribute(NATION_ATTRIBUTE, nation);
	}

	public String getNation() {
		return getAttributes().getStringAttribute(NATION_ATTRIBUTE, "");
	}

	/**
	 * The hexes of every province whose current owner is this nation, in board order, together
	 * with any hexes set on the nation piece itself.
	 */
	public BoardLocation[] getHexes() {
		List<BoardLocation> hexes = new ArrayList<BoardLocation>();
		BoardLocationGroup own = ((MultiLocationTerrainPieceAttributes) getAttributes()).getBoardLocationGroup();
		if (own != null)
			for (int i = 0; i < own.size(); i++)
				hexes.add(own.get(i));
		GameController gc = getGameController();
		if (gc != null) {
			List<TerrainPiece> provinces = gc.findTerrainPieceExistsByAttribute(ProvincePieceAttributes.CURRENT_OWNER_ATTRIBUTE, getNation(), false);
			for (TerrainPiece tp : provinces) {
				BoardLocationGroup group = ((MultiLocationTerrainPieceAttributes) tp.getAttributes()).getBoardLocationGroup();
				for (int i = 0; group != null && i < group.size(); i++)
					if (!hexes.contains(group.get(i)))
						hexes.add(group.get(i));
			}
		}
		return hexes.toArray(new BoardLocation[hexes.size()]);
	}
}
