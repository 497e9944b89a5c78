/*
 * Attributes for generic shuttles, always library based, that also hold a generated counter image
 * and a unique name for it, and register that image where the image holder can find it.
 */
package gub.plugins.game.sfb.gp;

import gub.gp.GamePiece;

import java.awt.Color;

import pd.pfranz.ui.SerializableImage;

public class SFBGenericShuttleAttributes extends SFBShuttleGamePieceAttributes
{
    static final long serialVersionUID = -3868406189591940925L;

    public SFBGenericShuttleAttributes(GamePiece gp)
    {
        super(gp);
        setLibraryBased(true);
    }

    public SerializableImage getGenericImage()
    {
        return (SerializableImage) getAttribute("generic_image");
    }

    public String getGenerateImageName()
    {
        return (String) getAttribute("generated_image_name");
    }

    public void setGenericImage(SerializableImage generatedImage)
    {
        setAttribute("generic_image", generatedImage);
        // The current time in milliseconds makes the name unique per call; the image is registered
        // under that name plus 'a', matching SFBGenericShuttle's '#'-to-'a' swap.
        String imageName = "image" + System.currentTimeMillis();
        setAttribute("generated_image_name", imageName);
        setImagePatternName(imageName + "#");
        System.out.println("generateImageName = "+imageName);
        // Before the attributes belong to a piece, the static image holder is used instead.
        if ( getGamePiece() != null )
            getGamePiece().getImageHolder().addImage(generatedImage.getImage(), getImageFilename(imageName + "a" ));
        else
            GamePiece.getStaticImageHolder().addImage(generatedImage.getImage(), getImageFilename(imageName + "a" ));
    }

    @Override
    public Color getRotateBackground()
    {
        return Color.white;
    }
}
