/*
 * Exposes the generic image and its generated name, which FCGenericMisc reads when it has no
 * counter file, and gives rotated images a white background.
 */
package gub.plugins.game.fc.gp;

import gub.gp.GamePiece;

import java.awt.Color;

import pd.pfranz.ui.SerializableImage;

public class FCGenericMiscAttributes extends FCMiscGamePieceAttributes
{
	static final long serialVersionUID=7368561929437005065L;

	public FCGenericMiscAttributes (GamePiece piece) {
	    super(piece);
	}

	public SerializableImage getGenericImage() {
			return (SerializableImage)getAttribute("generic_image");
	}

	public String getGenerateImageName() {
	    return (String)getAttribute("generated_image_name");
	}

	public Color getRotateBackground() {
	    return Color.white;
	}

}
