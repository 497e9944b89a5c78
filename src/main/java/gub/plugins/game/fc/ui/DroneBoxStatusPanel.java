/*
 * Shows how full one drone rack is, picked by its designator, as a progress bar of used size over
 * rack size. It refreshes on drone-rack updates, full updates and piece changes. If no rack has
 * the designator, the bar is left unchanged.
 */
package gub.plugins.game.fc.ui;

import gub.event.PieceEvent;
import gub.event.PieceListener;
import gub.plugins.game.fc.expendable.ExpendableBox;
import gub.plugins.game.fc.gp.FCShipGamePiece;

import java.util.Vector;

import javax.swing.BorderFactory;

import pd.pfranz.ui.ProgressPanel;

public class DroneBoxStatusPanel extends ProgressPanel implements PieceListener
{
   FCShipGamePiece gp;
   String desig;
   
   public DroneBoxStatusPanel(FCShipGamePiece gp, String desig)
   { 
      super("Load :", ' ');
      gp.addPieceListener(this);
      
      this.gp = gp;
      this.desig = desig;
      setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
      update();
   }
   
   protected void update()
   { 
      ExpendableBox box = getDroneRack();
      
      if (box != null)
      { 
         // Rack size is truncated to int for the maximum, so a size of 4.5 shows as 4.
         setMaximum((int) box.getSize());
         setValue(box.getTotalSizeUsed());
      }
   }
   
   protected ExpendableBox getDroneRack()
   { 
      // Linear search returning the first rack whose designator equals desig. It returns null when
      // none match or the list is empty.
      Vector v = gp.getDroneRacks();
      for (int i = 0; i < v.size(); i++)
      { 
         ExpendableBox tmpBox = (ExpendableBox) v.get(i);
         if (desig.equals(tmpBox.getDesignator()))
            return tmpBox;
      }
      return null;
   }
   
   public void pieceEvent(PieceEvent evt)
   { 
      if (PieceEvent.PIECE_UPDATE.equals(evt.getType()))
      { 
         if ("drone_racks".equals(evt.getAttribute()))
            update();
      }
      else if (PieceEvent.PIECE_UPDATE_ALL.equals(evt.getType()) ||
               PieceEvent.PIECE_CHANGE.equals(evt.getType()))
      { 
         update();
      }
   }

}
