/*
 * Attribute set for generic ships. It is marked library based and gives typed access to the
 * generated image name, the stored generic image and the SSD image, with a fixed white background
 * for rotation.
 */
package gub.plugins.game.fc.gp;

import gub.gp.GamePiece;

import java.awt.Color;

import pd.pfranz.ui.SerializableImage;

public class FCGenericShipAttributes extends FCShipGamePieceAttributes {

  static final long serialVersionUID = 866834098024905700L;
  
  public FCGenericShipAttributes(GamePiece gp) {
    super(gp);

    // counters are library based.
    setLibraryBased(true);
  }


  /**
   * Null when no generated name is stored, in which case FCGenericShip skips the generic image.
   */
  public String getGenerateImageName() {
    return (String) getAttribute("generated_image_name");
  }


  public SerializableImage getGenericImage() {
    return (SerializableImage) getAttribute("generic_image");
  }
  
  public SerializableImage getGenericSSDImage() {
    return (SerializableImage) getAttribute("generic_ssd_image");
  }
  
  public void setGenericSSDImage(SerializableImage img) {
    setAttribute("generic_ssd_image", img);
  }


  /**
   * Always white, whatever the ship.
   */
  public Color getRotateBackground() {
    return Color.white;
  }
  
}
