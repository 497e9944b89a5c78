/*
 * A facing piece whose rotation angle is computed from its facing number, with each facing step
 * covering an equal share of 360 degrees. getCurrentImage first tries the normal image filename.
 * It then tries the pattern name with '#' replaced by 'a', and adds that image to the holder if it
 * is missing.
 */
package gub.gp;

import java.awt.Color;
import java.awt.Image;

public class CalcFacingGamePiece extends FacingGamePiece {
  public CalcFacingGamePiece (String name, String imagePin, int facings) {
    super (name, imagePin, facings);
  }

  public CalcFacingGamePiece (String name, String imagePin) {
    super (name, imagePin);
  }

  public CalcFacingGamePiece(GamePieceAttributes attribs) {
    super(attribs);
  }

  public CalcFacingGamePiece(int faceCount) {
    super(faceCount);
  }

  public CalcFacingGamePiece() {
    super();
  }

  @Override
  protected GamePieceAttributes createAttributes() {
    return new CalcFacingGamePieceAttributes (this);
  }

  public Color getRotateBackground() {
    return ((CalcFacingGamePieceAttributes)attribs).getRotateBackground();
  }

  public double getRotateAngleBasedOnFacing(int facing) {
    int numberOfToFaces = getNumberOfFacings();
    // Integer division: 6 facings give 60 degrees a step, while 7 give 51, so the steps fall short
    // of a full turn. Zero facings throws ArithmeticException.
    int rotateAmount = 360 / numberOfToFaces;

    // check if facing is from a bigger unit
    while (facing >= numberOfToFaces) {
        // Wraps facings past the count, e.g. facing 8 of 6 becomes 2, which gives 120 degrees.
        facing -= numberOfToFaces;
    }

    return rotateAmount * facing;

  }

  public double getRotation() {
    return getRotateAngleBasedOnFacing(getFacing());
  }

  @Override
  protected Image getCurrentImage() {
    String fileName = getImageFilename();
    if (getImageHolder().isImageAvailable(fileName)) {
      return getImageHolder().getImage(fileName);
    }


    fileName = getImageFilename (getImagePatternName().replace('#', 'a'));

    if (getImageHolder().isImageAvailable(fileName)) {
      return getImageHolder().getImage(fileName);
    }
    getImageHolder().addImage(fileName);
    return getImageHolder().getImage(fileName);
  }

}
