/*
 * A planet of the fne map: a one-hex terrain piece made from a Terrain.list definition, with an
 * owning empire; ships in its hex stack under it.
 */
package gub.plugins.game.fne.tp;

import gub.tp.TerrainPiece;
import gub.tp.TerrainPieceAttributes;

public class PlanetPiece extends TerrainPiece {

	public PlanetPiece() {
		super();
		attributes = new PlanetPieceAttributes(this);
	}

	public PlanetPiece(TerrainPieceAttributes attributes) {
		super(attributes);
	}

	public PlanetPieceAttributes getAttributes() {
		return (PlanetPieceAttributes) attributes;
	}
}
