/*
 * Attributes of a province: the hexes it covers (kept by the multi-location attributes), the
 * faction that first held it and the one that holds it now, and when and how it was captured.
 * The terrain type is "Province", which FNEGameBoardController searches for.
 */
package gub.plugins.game.fne.tp;

import gub.tp.MultiLocationTerrainPieceAttributes;

import java.awt.Color;
import java.io.Serializable;

public class ProvincePieceAttributes extends MultiLocationTerrainPieceAttributes implements Serializable {
	public static final String ORIGINAL_OWNER_ATTRIBUTE = "originalOwner";
	public static final String CURRENT_OWNER_ATTRIBUTE = "currentOwner";
	public static final String TURN_PHASE_OF_CAPTURE = "turnPhaseOfCapture";
	public static final String LONG_TERM_CAPTURE = "longTermCapture";
	public static final String PROVINCE_TYPE = "Province";

	public ProvincePieceAttributes(ProvincePiece piece) {
		super(piece);
	}

	protected void init() {
		super.init();
		// A province only outlines its hexes, so the map underneath stays visible.
		setAttribute(TYPE_ATTRIBUTE, PROVINCE_TYPE, false);
		setAttribute(TRANSPARENT_ATTRIBUTE, Boolean.TRUE, false);
		setAttribute(OUTLINE_WIDTH_ATTRIBUTE, Integer.valueOf(2), false);
		setAttribute(OUTLINE_COLOR_ATTRIBUTE, Color.black, false);
		setAttribute(LONG_TERM_CAPTURE, Boolean.FALSE, false);
	}

	public void setOriginalOwner(String owner) {
		setAttribute(ORIGINAL_OWNER_ATTRIBUTE, owner);
	}

	public void setCurrentOwner(String owner) {
		setAttribute(CURRENT_OWNER_ATTRIBUTE, owner);
	}
}
