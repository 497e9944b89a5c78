/*
 * Attribute store for generic ships, marked library-based on construction, with typed access to
 * the generated image name, the generic counter image and the SSD image, and a fixed white rotate
 * background.
 */
package gub.plugins.game.sfb.gp;

import gub.gp.GamePiece;

import java.awt.Color;

import pd.pfranz.ui.SerializableImage;

public class SFBGenericShipAttributes extends SFBShipGamePieceAttributes
{
    static final long serialVersionUID = 866834098024905600L;

    public SFBGenericShipAttributes(GamePiece gp)
    {
	super(gp);
	setLibraryBased(true);
    }

    public String getGenerateImageName()
    {
	return (String)getAttribute("generated_image_name");
    }

    public SerializableImage getGenericImage()
    {
	return (SerializableImage)getAttribute("generic_image");
    }

    public SerializableImage getGenericSSDImage()
    {
	return (SerializableImage)getAttribute("generic_ssd_image");
    }

    public void setGenericSSDImage(SerializableImage si)
    {
	setAttribute("generic_ssd_image", si);
    }

    public Color getRotateBackground()
    {
	return Color.white;
    }
}
