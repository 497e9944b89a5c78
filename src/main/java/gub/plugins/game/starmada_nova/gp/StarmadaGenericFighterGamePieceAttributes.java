/*
 * Fighter attributes that also carry a counter image: setting the file stores it and derives the
 * image pattern by appending '#', so "f.gif" gives "f.gif#".
 */
package gub.plugins.game.starmada_nova.gp;

import gub.gp.GamePiece;
import gub.plugins.game.starmada.gp.StarmadaGenericUnit;

public class StarmadaGenericFighterGamePieceAttributes extends StarmadaFighterGamePieceAttributes implements StarmadaGenericUnit
{
  static final long serialVersionUID=8166493632022543413L;

  public StarmadaGenericFighterGamePieceAttributes(GamePiece piece)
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
