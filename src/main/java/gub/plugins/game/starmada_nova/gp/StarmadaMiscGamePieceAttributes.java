/*
 * Attributes for a miscellaneous piece: the base attributes plus a "type" string, which is also
 * listed as an info column and carried as the last '|' field of encoded data.
 */
package gub.plugins.game.starmada_nova.gp;

import gub.gp.GamePiece;

import java.util.Vector;

public class StarmadaMiscGamePieceAttributes extends
		StarmadaBaseGamePieceAttributes {
	static final long serialVersionUID = -146382063072137558L;

	public StarmadaMiscGamePieceAttributes(GamePiece piece) {
		super(piece);
	}

	protected void initAttributes() {
		super.initAttributes();
		setAttribute("type", "");
	}

	public Vector getInfoColumns() {
		Vector vec = super.getInfoColumns();
		vec.addElement("type");
		return vec;
	}

	public void setType(String type) {
		setAttribute("type", type);
	}

	public String getType() {
		return getStringAttribute("type", "");
	}

	/**
	 * The type is the text after the last '|', and the rest goes to the base decode. For
	 * "a|b|mine", type is "mine" and the base sees "a|b". Input without '|' returns false and
	 * changes nothing. The type is set even when the base decode fails.
	 */
	public boolean decode(String value, String datafileName) {
		if (value.indexOf("|") < 0)
			return false;
		String type = value.substring(value.lastIndexOf("|") + 1);
		boolean ok = super.decode(value.substring(0, value.lastIndexOf("|")),
				datafileName);
		setAttribute("type", type);
		return ok;
	}
}
