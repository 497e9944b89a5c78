/*
 * Attributes of a planet: its type (the Terrain.list name it was made from) and the empire that
 * owns it. A planet is a stack piece, so ships placed in its hex stack under it.
 */
package gub.plugins.game.fne.tp;

import gub.tp.TerrainPieceAttributes;

import java.io.Serializable;

public class PlanetPieceAttributes extends TerrainPieceAttributes implements Serializable {
	public static final String PLANET_TYPE_ATTRIBUTE = "planetType";
	public static final String OWNING_EMPIRE_ATTRIBUTE = "owningEmpire";

	public PlanetPieceAttributes(PlanetPiece piece) {
		super(piece);
	}

	protected void init() {
		super.init();
		setAttribute(TYPE_ATTRIBUTE, "Planet", false);
		setAttribute("IsStackPiece", Boolean.TRUE, false);
	}

	public void setPlanetType(String type) {
		setAttribute(PLANET_TYPE_ATTRIBUTE, type);
	}

	public void setOwningEmpire(String empire) {
		setAttribute(OWNING_EMPIRE_ATTRIBUTE, empire);
	}
}
