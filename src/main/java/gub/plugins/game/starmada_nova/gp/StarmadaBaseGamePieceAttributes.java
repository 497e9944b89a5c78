/*
 * Attribute set for this game's pieces. It adds race and unit_type, both starting as empty
 * strings, and lists them among the info columns after the inherited ones.
 */
package gub.plugins.game.starmada_nova.gp;

import gub.gp.CalcFacingGamePieceAttributes;
import gub.gp.GamePiece;

import java.util.Vector;

public class StarmadaBaseGamePieceAttributes extends CalcFacingGamePieceAttributes
{
  static final long serialVersionUID=4737124289659158200L;

  public StarmadaBaseGamePieceAttributes(GamePiece piece)
  {
    super(piece);
  }

  protected void initAttributes()
  {
    super.initAttributes();
    // Empty defaults mean the getters return "" rather than null on a fresh piece.
    setAttribute("race", "");
    setAttribute("unit_type", "");
  }

  public Vector getInfoColumns()
  {
    Vector cols=super.getInfoColumns();
    // Order matters for display: unit_type is listed before race, after the inherited columns.
    cols.addElement("unit_type");
    cols.addElement("race");
    return cols;
  }

  public void setRace(String race)
  { setAttribute("race", race); }

  public String getRace()
  { return (String)getAttribute("race"); }

  public void setUnitType(String type)
  { setAttribute("unit_type", type); }

  public String getUnitType()
  { return (String)getAttribute("unit_type"); }
}
