/*
 * Adds a string "type" attribute to the base Starmada piece attributes, shows it as an info
 * column, and carries it as the last "|"-separated field of the encoded form.
 */
package gub.plugins.game.starmada.gp;

import gub.gp.GamePiece;

import java.util.Vector;

public class StarmadaMiscGamePieceAttributes extends
		StarmadaBaseGamePieceAttributes {

	static final long serialVersionUID = -146382063072137558L;

	public StarmadaMiscGamePieceAttributes(GamePiece gamePiece) {
		super(gamePiece);
	}

	protected void initAttributes() {
		super.initAttributes();
		setAttribute("type", "");
	}

	public Vector getInfoColumns() {
		Vector cols = super.getInfoColumns();
		cols.addElement("type");
		return cols;
	}

	public void setType(String type) {
		setAttribute("type", type);
	}

	public String getType() {
		return getStringAttribute("type", "");
	}

	/**
	 * Splits at the last "|". For example, "a|b|rock" sets type "rock" and gives "a|b" to the
	 * parent. Input without "|" returns false and changes nothing. The type is set even when the
	 * parent's decode fails.
	 */
	public boolean decode(String encoded, String libDir) {

		if (encoded.indexOf("|") < 0) {
			return false;
		}
		String type = encoded.substring(encoded.lastIndexOf("|") + 1);
		boolean b = super.decode(encoded.substring(0, encoded.lastIndexOf("|")),
				libDir);
		setAttribute("type", type);
		return b;
	}

}
