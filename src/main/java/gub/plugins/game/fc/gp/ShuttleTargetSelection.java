/*
 * One shuttle or fighter chosen for launch: its name and type, the bay it leaves from, its
 * mission, speed and facing (0-5) and its target, if any.
 */
package gub.plugins.game.fc.gp;

import gub.gp.GamePieceListInfo;

public class ShuttleTargetSelection
{
  String name;
  String type;
  String mission;
  int bayNum;
  int speed;
  int facing;
  GamePieceListInfo target;

  public ShuttleTargetSelection(String name, String type, String mission, int bayNum, int speed, int facing, GamePieceListInfo target)
  {
    this.name = name;
    this.type = type;
    this.mission = mission;
    this.bayNum = bayNum;
    this.speed = speed;
    this.facing = facing;
    this.target = target;
  }

  public String getName() { return name; }
  public String getType() { return type; }
  public String getMission() { return mission; }
  public int getBayNum() { return bayNum; }
  public int getSpeed() { return speed; }
  public int getNumFacing() { return facing; }
  public GamePieceListInfo getTarget() { return target; }
}
