/*
 * Attributes for misc counters. They add a "type" attribute that defaults to empty, is shown as an
 * info column, and is carried as the last '|' field of the encoded data.
 */
package gub.plugins.game.fc.gp;

import gub.gp.GamePiece;

import java.util.Vector;

public class FCMiscGamePieceAttributes extends FCBaseGamePieceAttributes {
  static final long serialVersionUID = -1463820630372137558L;

  public FCMiscGamePieceAttributes(GamePiece gp) {
    super(gp);
  }
  
  protected void initAttributes() {
    super.initAttributes();
    // Empty rather than null, so the type is always a string after init.
    setAttribute("type", "");
  }
  
  public Vector getInfoColumns() {
    Vector v = super.getInfoColumns();
    v.addElement("type");
    return v;
  }
  
  public String getType() {
    return getStringAttribute("type", "");
  }
  
  /**
   * Returns false without changing anything when there is no '|'. Otherwise "a|b|Point of Turn"
   * sets the type to "Point of Turn" and passes "a|b" to the superclass decode.
   */
  public boolean decode(String data, String version) {
    if (data.indexOf("|")<0)  return false;
    String  type;
    boolean rv;
    // the type is stored after the last "|"
    type = data.substring( data.lastIndexOf( "|") + 1); 
    
    rv = super.decode(data.substring( 0, data.lastIndexOf( "|")), version);

    // The type is set even when the superclass decode reports false.
    setAttribute( "type", type);
    return rv;
  }
}
