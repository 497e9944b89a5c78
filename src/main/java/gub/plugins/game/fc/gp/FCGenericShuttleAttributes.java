/*
 * Attribute set for generic shuttles. It is marked library based and stores a generic image
 * together with a generated name, which drives both the pattern name and the image-holder entry.
 */
package gub.plugins.game.fc.gp;

import gub.gp.GamePiece;

import java.awt.Color;

import pd.pfranz.ui.SerializableImage;

public class FCGenericShuttleAttributes extends FCShuttleGamePieceAttributes {
  static final long serialVersionUID = -3868406189591940935L;

  public FCGenericShuttleAttributes(GamePiece gp) {
    super(gp);

    // counters are library based.
    setLibraryBased(true);
  }

  public SerializableImage getGenericImage() {
    return (SerializableImage) getAttribute("generic_image");
  }

  public String getGenerateImageName() {
    return (String) getAttribute("generated_image_name");
  }

  /**
   * Stores the image and makes a name from the clock. At time 1000 this gives "image1000", a
   * pattern name of "image1000#", and the image is registered under the facing-'a' name built from
   * "image1000a".
   */
  public void setGenericImage(SerializableImage img) {
    setAttribute("generic_image", img);
    String fileName = "image" + System.currentTimeMillis();  // just something
    setAttribute("generated_image_name", fileName);
    setImagePatternName(fileName + '#');
    System.out.println("generateImageName = " + fileName);
    // Uses the piece's holder when there is a piece, otherwise the static holder shared by pieces.
    if (getGamePiece() != null)
      getGamePiece().getImageHolder().addImage(img.getImage(), getImageFilename(fileName + 'a'));
    else
      GamePiece.getStaticImageHolder().addImage(img.getImage(), getImageFilename(fileName + 'a'));
    // we need a facing to determine the correct image.
  }

  /**
   * White for every shuttle.
   */
  public Color getRotateBackground() {
    return Color.white;
  }
}
