/*
 * Attribute set for simple moving pieces: adds a "type" attribute, lists it among the info
 * columns, and carries it as the last "|"-separated field of the packed form.
 */
package gub.plugins.game.sfb.gp;

import gub.gp.GamePiece;

import java.util.Vector;

public class SFBSimpleMovingGamePieceAttributes extends SFBMovingGamePieceAttributes {
  public SFBSimpleMovingGamePieceAttributes (GamePiece gp) {
    super(gp);
  }

  protected void initAttributes () {
    super.initAttributes();
    setAttribute("type", "");
  }

  public Vector getInfoColumns () {
    Vector v = super.getInfoColumns();
    v.addElement("type");
    return v;
  }

  public String getType () {
   return getStringAttribute("type", "");
  }

  /**
   * Strips the trailing "|type" before the parent decodes the rest, then sets type afterwards so
   * the parent cannot overwrite it; with no "|", returns false.
   */
  public boolean decode (String packed, String errString) {
    if (packed.indexOf("|") < 0)
      return false;
    String type = packed.substring(packed.lastIndexOf("|")+1);
    packed = packed.substring(0, packed.lastIndexOf("|"));
    boolean stat = super.decode(packed, errString);
    setAttribute("type", type);
    return stat;
  }

}
