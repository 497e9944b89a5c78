/*
 * Holds one faction's settings from the game file: its name, one- and three-letter abbreviations,
 * colors, shipyard location, treasury and an economy form. Two instances are equal when their
 * names are equal, and sync copies every other field from another instance, so the name serves as
 * the faction's identity. Province hexes are not stored here; getNationProvinceHexes looks them up
 * through the GameController on every call.
 */
package gub.plugins.game.fne;

import gub.GameController;
import gub.plugins.game.fne.tp.NationPiece;
import gub.tp.TerrainPiece;

import java.awt.Color;
import java.io.Serializable;
import java.util.List;

import pd.pfranz.form.Form;
import pd.pfranz.map.BoardLocation;

public class FactionInfo implements Serializable {
	static final long serialVersionUID = -7881421891918308097L;

	protected String name;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	protected Form econForm = null;

	public Form getEconForm() {
		return econForm;
	}

	public void setEconForm(Form econForm) {
		this.econForm = econForm;
	}

	/**
	 * Both the background and foreground colors start as black until a setter replaces them.
	 */
	protected Color backColor = new Color(0, 0, 0);

	public Color getBackColor() {
		return backColor;
	}

	public void setBackColor(int r, int g, int b) {
		this.backColor = new Color(r, g, b);
	}

	public void setBackColor(Color backColor) {
		this.backColor = backColor;
	}

	protected Color foreColor = new Color(0, 0, 0);

	public Color getForeColor() {
		return foreColor;
	}

	public void setForeColor(int r, int g, int b) {
		this.foreColor = new Color(r, g, b);
	}

	public void setForeColor(Color foreColor) {
		this.foreColor = foreColor;
	}

	protected Color hexOwnerColor = null;

	/**
	 * A hex color that was never set falls back to the background color, so a faction with no
	 * separate hex color still shades its hexes.
	 */
	public Color getHexOwnerColor() {
		if (this.hexOwnerColor == null) {
			return this.getBackColor();
		} else {
			return hexOwnerColor;
		}
	}

	public void setHexOwnerColor(Color hexOwnerColor) {
		this.hexOwnerColor = hexOwnerColor;
	}

	public void setHexOwnerColor(int r, int g, int b) {
		this.setHexOwnerColor(new Color(r, g, b));
	}

	protected String abbr3;

	public String getAbbr3() {
		return abbr3;
	}

	public void setAbbr3(String abbr3) {
		this.abbr3 = abbr3;
	}

	protected String abbr1;

	public String getAbbr1() {
		return abbr1;
	}

	public void setAbbr1(String abbr1) {
		this.abbr1 = abbr1;
	}

	protected BoardLocation shipyard;

	public BoardLocation getShipyard() {
		return shipyard;
	}

	public void setShipyard(BoardLocation shipyard) {
		this.shipyard = shipyard;
	}

	protected float treasury;

	public float getTreasury() {
		return treasury;
	}

	public void setTreasury(float treasury) {
		this.treasury = treasury;
	}

	/**
	 * Finds terrain pieces whose "Nation" attribute equals this faction's name and returns the
	 * hexes of the first NationPiece among them. An empty array comes back when no piece matches
	 * or when none of the matches is a NationPiece.
	 */
	public BoardLocation[] getNationProvinceHexes(GameController gc) {
		List <TerrainPiece> tps = gc.findTerrainPieceExistsByAttribute("Nation", name, false);
		if (tps.size() == 0)
			return new BoardLocation [0];
		for (int i = 0 ; i < tps.size() ; i++)
			if (tps.get(i) instanceof NationPiece) {
				NationPiece np = (NationPiece) tps.get(i);
				return np.getHexes();
			}
		return new BoardLocation [0];
	}

	public FactionInfo (String name) {
		this.name = name;
	}

	@Override
	public boolean equals (Object obj) {
		// A null or non-FactionInfo argument fails the instanceof test and returns false; for a
		// FactionInfo, colors, treasury and all other fields are ignored.
		if (! (obj instanceof FactionInfo))
			return false;
		else {
			FactionInfo fi = (FactionInfo) obj;
			return fi.name.equals(this.name);
		}
	}

	@Override
	public int hashCode () {
		return name == null ? 0 : name.hashCode();
	}

	/**
	 * Every field except name is copied, so the receiver keeps its identity. The shipyard is
	 * cloned, while the colors and the econ form are shared by reference with copyFrom.
	 */
	public void sync (FactionInfo copyFrom) {
		this.abbr1 = copyFrom.abbr1;
		this.abbr3 = copyFrom.abbr3;
		this.backColor = copyFrom.backColor;
		this.foreColor = copyFrom.foreColor;
		this.hexOwnerColor = copyFrom.hexOwnerColor;
		this.shipyard = copyFrom.shipyard == null ? null : (BoardLocation) copyFrom.shipyard.clone();
		this.treasury = copyFrom.treasury;
		this.econForm = copyFrom.econForm;
	}
}
