/*
 * Moving piece built on SFBSimpleMovingGamePieceAttributes, adding a free-text "type" attribute
 * read and written directly in its attribute map.
 */
package gub.plugins.game.sfb.gp;

import gub.gp.GamePieceAttributes;

public class SFBSimpleMovingGamePiece extends SFBMovingGamePiece {
  public SFBSimpleMovingGamePiece (String pack, String errString) {
    super(pack, errString);
  }

  public SFBSimpleMovingGamePiece (GamePieceAttributes attribs) {
    super(attribs);
  }

  public SFBSimpleMovingGamePiece () {
    super();
  }

  protected GamePieceAttributes createAttributes () {
    return new SFBSimpleMovingGamePieceAttributes(this);
  }

  public String getType () {
    return (String) attribs.getAttribute("type");
  }
  
  public void setType (String type) {
    attribs.setAttribute("type", type);
  }
  

}
