/*
 * Records one system box of a piece chosen for targeting, with its target, its facing letter and
 * the type, size and status set by the caller. When built it looks up the box's current state in
 * the piece's system status and keeps it as the starting status, so a caller can compare it with a
 * status it sets later. The other members are plain accessors.
 */
package gub.plugins.game.fc.ui;

import gub.gp.GamePiece;
import gub.gp.GamePieceListInfo;
import gub.plugins.game.fc.SSD;
import gub.plugins.game.fc.SystemBoxStatus;
import gub.plugins.game.fc.gp.FCMovingGamePiece;

public class MultiTargetSelection
{
  public static final String DEFAULT_FACING = "D";
  GamePiece gp;
  SSD.Box box;
  /**
   * Facing is one letter from facings; D is the default.
   */
  String facing = DEFAULT_FACING;
  GamePieceListInfo target;
  static final String facings = "ABCDEF";
  String status;
  /**
   * Set once in init; stays null if the piece reports no status or no entry matches the box.
   */
  String startingStatus;
  private String type;
  private int size = 0;
  
  public MultiTargetSelection(GamePiece gp,SSD.Box box, GamePieceListInfo target)
  {
    this.gp = gp;
    this.box = box;
    this.target = target;
    init();
  }
  
  protected void init()
  {
    // The piece must be an FCMovingGamePiece or the cast fails; the box is matched by its x and y,
    // and if several entries match, the last one wins.
    SystemBoxStatus systemStatus[] = ((FCMovingGamePiece)gp).getSystemBoxStatus();
    if(systemStatus == null)
      return;
    for(int i=0;i<systemStatus.length;i++)
    {
      if(systemStatus[i].getX() == box.getX() &&
         systemStatus[i].getY() == box.getY())
        startingStatus = systemStatus[i].getCurrentState();
    }
  }

  public String getStatus()
  {
    return status;
  }
  
  public String getStartingStatus()
  {
    return startingStatus;
  }
  
  public void setStatus(String status)
  {
    this.status = status;
  }
  
  public int getNumFacing()
  {
    // Index of the facing letter in "ABCDEF": the default D gives 3, and a letter not in the list
    // gives -1.
    return facings.indexOf(facing);
  }
  
  public String getFacing()
  {
    return facing;
  }
  
  public void setFacing(String facing)
  {
    this.facing = facing;
  }
  
  public void setTarget(GamePieceListInfo target)
  {
    this.target = target;
  }
  
  public GamePieceListInfo getTarget()
  {
    return target;
  }
  
  public SSD.Box getBox()
  {
    return box;
  }
  
  public GamePiece getGamePiece(){
    return gp;
  }

  public int getSize()
  {
    return size;
  }

  public void setSize(int size)
  {
    this.size = size;
  }

  public String getType()
  {
    return type;
  }

  public void setType(String type) 
  {
    this.type = type;
  }
}
