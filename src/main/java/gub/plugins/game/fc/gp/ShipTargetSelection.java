/*
 * One seeking weapon chosen for launch from a ship: the launching box's designator, the type of
 * weapon, the counter's name and facing (0-5) and its target, if any.
 */
package gub.plugins.game.fc.gp;

import gub.gp.GamePieceListInfo;
import gub.plugins.game.fc.expendable.ExpendableTypeDef;

public class ShipTargetSelection
{
  String name;
  String designator;
  ExpendableTypeDef typeDef;
  int facing;
  GamePieceListInfo target;

  public ShipTargetSelection(String name, String designator, ExpendableTypeDef typeDef, int facing, GamePieceListInfo target)
  {
    this.name = name;
    this.designator = designator;
    this.typeDef = typeDef;
    this.facing = facing;
    this.target = target;
  }

  public String getName() { return name; }
  public String getDesignator() { return designator; }
  public ExpendableTypeDef getExpendableTypeDef() { return typeDef; }
  public int getNumFacing() { return facing; }
  public GamePieceListInfo getTarget() { return target; }
}
