/*
 * Ship attributes with a counter image file. setCounterFile stores the name and sets the image
 * pattern to that name plus '#', which StarmadaGenericShip later changes to 'a' when it registers
 * its image.
 */
package gub.plugins.game.starmada_nova.gp;

import gub.gp.GamePiece;
import gub.plugins.game.starmada.gp.StarmadaGenericUnit;

public class StarmadaGenericShipGamePieceAttributes extends StarmadaShipGamePieceAttributes implements StarmadaGenericUnit
{
  static final long serialVersionUID=8166493632022543513L;

  public StarmadaGenericShipGamePieceAttributes(GamePiece piece)
  {
    super(piece);
  }

  protected void initAttributes()
  {
    super.initAttributes();
  }

  public void setCounterFile(String fileName)
  {
    setAttribute("counter_file", fileName);
    setImagePatternName(fileName+'#');
  }

  /**
   * Returns null when no counter file has been set.
   */
  public String getCounterFile()
  { return getStringAttribute("counter_file", null); }
}
