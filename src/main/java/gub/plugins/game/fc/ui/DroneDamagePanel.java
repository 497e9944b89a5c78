/*
 * Shows the hits left on the SSD box behind one drone rack, with that box kind's maximum hits as
 * the bar maximum. The rack found by designator fixes the box kind once, at construction. Later
 * SSD, full and change events reread the box by that kind and designator.
 */
package gub.plugins.game.fc.ui;

import gub.event.PieceEvent;
import gub.event.PieceListener;
import gub.plugins.game.fc.SSD;
import gub.plugins.game.fc.expendable.ExpendableBox;
import gub.plugins.game.fc.gp.FCShipGamePiece;

import java.util.Vector;

import javax.swing.BorderFactory;

import pd.pfranz.ui.ProgressPanel;

public class DroneDamagePanel extends ProgressPanel implements PieceListener
{
   FCShipGamePiece gp;
   String desig;
   /**
    * Stays -1 when no rack matches desig, which makes update a no-op for the panel's lifetime.
    */
   int kind = -1;

   public DroneDamagePanel(FCShipGamePiece gp, String desig)
   {
      super("Damage (" + desig + ") :", ' ');
      gp.addPieceListener(this);

      this.gp = gp;
      this.desig = desig;
      init();
   }

   protected void init()
   {
      ExpendableBox box = getDroneRack();

      setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
      if (box != null)
      {
         kind = box.getBoxType();
         update();
      }
   }

   protected void update()
   {
      if (kind < 0)
         return;

      // Only the first box returned is shown. A null or empty result leaves the bar as it was.
      SSD.Box[] boxes = gp.getSSD().findBoxByDesignation(kind, desig);
      if (boxes == null || boxes.length <= 0)
         return;
      setMaximum(SSD.getMaxNumOfHits(boxes[0].getKind()));
      setValue(boxes[0].getNumOfHitsLeft());
   }

   protected ExpendableBox getDroneRack()
   {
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
         if ("SSD".equals(evt.getAttribute()))
            update();
      }
      else if (PieceEvent.PIECE_UPDATE_ALL.equals(evt.getType()) || PieceEvent.PIECE_CHANGE.equals(evt.getType()))
      {
         update();
      }
   }

}
