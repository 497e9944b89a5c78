/*
 * Fighter counter that reuses the moving-piece behaviour. It gives itself the fighter attribute
 * set and a moving-piece prompt dialog titled "Fighter".
 */
package gub.plugins.game.starmada_nova.gp;

import gub.GameController;
import gub.gp.GamePieceAttributes;
import gub.gp.GamePiecePromptDlg;

import java.awt.Frame;

public class StarmadaFighterGamePiece extends StarmadaMovingGamePiece
{
  public StarmadaFighterGamePiece(String type, String name)
  {
    super(type, name);
  }

  public StarmadaFighterGamePiece(GamePieceAttributes attribs)
  {
    super(attribs);
  }

  public StarmadaFighterGamePiece()
  { super(); }

  protected GamePieceAttributes createAttributes()
  {
    // Every fighter gets the fighter attributes, with striker, size, attack and defense defaults.
    return new StarmadaFighterGamePieceAttributes(this);
  }

  protected GamePiecePromptDlg getPromptDlg(Frame parent, GameController ctrl)
  {
    return new StarmadaMovingPromptDlg(parent, "Fighter", ctrl, this);
  }
}
