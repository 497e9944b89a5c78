/*
 * Attributes for calculated-facing pieces. The rotation background is always white, a fixed value
 * that is not stored in the attributes.
 */
package gub.gp;

import java.awt.Color;

public class CalcFacingGamePieceAttributes extends FacingGamePieceAttributes {
  static final long serialVersionUID = -9054465465497621858L;
  public CalcFacingGamePieceAttributes() {
    super();
  }

  public CalcFacingGamePieceAttributes(GamePiece gp) {
    super(gp);
  }

  public Color getRotateBackground() {
    return Color.white;
  }
}
