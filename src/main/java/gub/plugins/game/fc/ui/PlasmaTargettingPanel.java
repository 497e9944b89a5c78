/*
 * Targeting panel for launching plasma. Its table runs in plasma size launch mode, and it limits
 * which boxes may be offered. Each new row starts with the box's current state and the size that
 * state gives, and is then added to the table.
 */
package gub.plugins.game.fc.ui;

import gub.GameController;
import gub.gp.GamePiece;
import gub.gp.GamePieceListInfo;
import gub.plugins.game.fc.SSD;
import gub.plugins.game.fc.SystemBoxStatus;
import gub.plugins.game.fc.expendable.ExpendableBox;
import gub.plugins.game.fc.gp.FCMovingGamePiece;

public class PlasmaTargettingPanel extends SeekingWeaponTargettingPanel {
  public PlasmaTargettingPanel(GameController controller) {
    super(controller);
  }
  protected MultiTargetTable createTable() {
    return new MultiTargetTable(MultiTargetTableModel.PLASMA_SIZE_LAUNCH_MODE);
  }  
  /**
   * Plasma boxes pass at once. Any other box must pass the parent check. A plasma rack is then
   * rejected only when the ship reports that rack with nothing loaded, and other kinds fail at the
   * end.
   */
  protected boolean validBox(GamePiece f, SSD.Box b) {
    if (SSD.isPlasmaBox(b.getKind())) return true;
    else if (!super.validBox(f,b)) return false;
    if (SSD.isPlasmaRackBox(b.getKind()) && (f != null)) { 
      // can't launch if no plasma in this rack
      FCMovingGamePiece sgp = (FCMovingGamePiece) f;
      ExpendableBox eb= sgp.getPlasmaRack(b.getDesignation());
      if (eb == null) return true;
      else if (eb.getTotalSizeUsed() > 0) return true;
      else return false;
    }      
    return SSD.isPlasmaBox(b.getKind()) || SSD.isPlasmaRackBox(b.getKind());
  }
  protected void addTarget(GamePiece f, SSD.Box b, GamePieceListInfo target) {
    MultiTargetSelection t = new MultiTargetSelection(f,b,target);
    // The box's state is looked up on the ship by the box's x and y; if none is found, the row
    // keeps its default status and size.
    SystemBoxStatus st = ((FCMovingGamePiece) f).findSystemBoxStatus(b.getX(),b.getY());
    if (st != null) {
      t.setStatus(st.getCurrentState());
      String size = MultiTargetTableModel.getExtraInfo(b.getKind(), st.getCurrentState());
      try {
        Integer iSize = Integer.valueOf(size);
        t.setSize(iSize.intValue());
      } catch (Throwable e) {}
    }
    targetTable.addTarget(t);      
  }  
}
