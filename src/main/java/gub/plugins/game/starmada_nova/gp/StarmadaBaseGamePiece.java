/*
 * Base board piece for this game. It adds race, unit-type and counter-file access and an HTML
 * tooltip line to the facing-aware piece it extends.
 */
package gub.plugins.game.starmada_nova.gp;

import gub.gp.CalcFacingGamePiece;
import gub.gp.GamePieceAttributes;

public class StarmadaBaseGamePiece extends CalcFacingGamePiece
{
  public StarmadaBaseGamePiece(String type, String name)
  {
    super(type, name);
  }

  public StarmadaBaseGamePiece(GamePieceAttributes attribs)
  {
    super(attribs);
  }

  public StarmadaBaseGamePiece()
  { super(); }

  protected GamePieceAttributes createAttributes()
  {
    // Gives each new piece the attribute set that starts race and unit_type as empty strings.
    return new StarmadaBaseGamePieceAttributes(this);
  }

  /**
   * Builds an HTML fragment: with label "Alpha" and name "Cruiser" it gives "Alpha (<b>Type :</b>
   * Cruiser)", followed by the note if one is set. Covered pieces reveal nothing. A
   * NullPointerException falls back to the bare piece name, and any other error is printed and
   * yields "".
   */
  public String getMultiPieceToolTipTextLine()
  {
    try {
      if (isCovered()) return "Covered Piece";
      StringBuffer text=new StringBuffer();

      if (getLabel()!=null && getLabel().length()>0) {
        text.append(getLabel());
        text.append(" (<b>Type :</b> ");
        text.append(getPieceName());
        text.append(")");
      }
      else {
        text.append("<b>Type :</b> ");
        text.append(getPieceName());
      }

      if (getNote()!=null && getNote().length()>0) {
        text.append(" <b>Note :</b> ");
        text.append(getNote());
      }
      return text.toString();
    }
    catch (NullPointerException e) {
      return getPieceName();
    }
    catch (Throwable e) {
      e.printStackTrace();
    }

    return "";
  }

  public void setCounterFile(String fileName)
  { attribs.setAttribute("counter_file", fileName); }

  public String getCounterFile()
  { return (String)attribs.getAttribute("counter_file"); }

  /**
   * These accessors cast attribs to the ship attribute type, so they need a piece whose attributes
   * are of that type.
   */
  public void setRace(String race)
  { ((StarmadaShipGamePieceAttributes)attribs).setRace(race); }

  public String getRace()
  { return ((StarmadaShipGamePieceAttributes)attribs).getRace(); }

  public void setUnitType(String type)
  { ((StarmadaShipGamePieceAttributes)attribs).setUnitType(type); }

  public String getUnitType()
  { return ((StarmadaShipGamePieceAttributes)attribs).getUnitType(); }
}
