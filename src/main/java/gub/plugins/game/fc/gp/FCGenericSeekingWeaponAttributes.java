/*
 * Adds generic-image and seeking-type attributes for generic seeking weapons; setGenericImage
 * stores an image together with a fresh generated name.
 */
package gub.plugins.game.fc.gp;

import gub.gp.GamePiece;

import java.awt.Color;

import pd.pfranz.ui.SerializableImage;

public class FCGenericSeekingWeaponAttributes extends FCSeekingWeaponGamePieceAttributes
{
	static final long serialVersionUID=3610911390956189160L;

	public FCGenericSeekingWeaponAttributes (GamePiece piece) {
	    		super(piece);
	}

	public SerializableImage getGenericImage() {
			return (SerializableImage)getAttribute("generic_image");
	}

	public String getGenerateImageName() {
	    return (String)getAttribute("generated_image_name");
	}

    /**
     * The name comes from the clock, "image" plus the current milliseconds, for example
     * "image1000" with the pattern "image1000#". The image is registered under the 'a' form in the
     * piece's holder, or in the static holder when no piece is attached. Two calls in the same
     * millisecond reuse a name.
     */
    public void setGenericImage(SerializableImage image) {
        setAttribute("generic_image",image);
        String newName = "image" + System.currentTimeMillis();
        setAttribute("generated_image_name",newName);
        setImagePatternName(newName+'#');
        System.out.println("generateImageName = " + newName);
        if (getGamePiece() != null) {
            getGamePiece().getImageHolder().addImage(image.getImage(),getImageFilename(newName+'a'));
        } else {
            GamePiece.getStaticImageHolder().addImage(image.getImage(),getImageFilename(newName+'a'));
        }
    }

    public String getSeekingWeaponType() {
        return (String)getAttribute("seeking_type");
    }

    public void setSeekingWeaponType(String sType) {
        setAttribute("seeking_type",sType);
    }


	public Color getRotateBackground() {
	    return Color.white;
	}

}
