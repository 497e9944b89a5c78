/*
 * Target-selection panel for drone launches that narrows the base class's valid boxes to drone
 * boxes whose racks hold something.
 */
package gub.plugins.game.fc.ui;

import gub.GameController;
import gub.gp.GamePiece;
import gub.plugins.game.fc.SSD;
import gub.plugins.game.fc.expendable.ExpendableBox;
import gub.plugins.game.fc.gp.FCMovingGamePiece;

public class DroneTargettingPanel extends SeekingWeaponTargettingPanel
{
   public DroneTargettingPanel(GameController gc)
   { super(gc);
   }
   
   protected MultiTargetTable createTable()
   { return new MultiTargetTable(MultiTargetTableModel.LAUNCH_MODE);
   }
   
   protected boolean validBox(GamePiece gp, SSD.Box box)
   { 
      if (!super.validBox(gp, box))
         return false;
      
      // ADD boxes are rejected unless their kind is 61.
      if (SSD.isADDBox(box.getKind()) && box.getKind() != 61)
         return false;
      // A drone box is valid when its rack is not found or has used size above 0. A found rack
      // with used size 0 excludes the box.
      if (SSD.isDroneBox(box.getKind()) && gp != null)
      { 
         ExpendableBox rack = ((FCMovingGamePiece)gp).getDroneRack(box.getDesignation());
         if (rack == null)
            return true;
         if (rack.getTotalSizeUsed() > 0.0f)
            return true;
         return false;
      }
      return SSD.isDroneBox(box.getKind());
   }

}
