/*
 * Progress bar showing how full one plasma rack on a ship is; the rack is found by matching its
 * designator among the ship's plasma racks. The panel registers as a listener on the ship and
 * recomputes on a plasma_racks update or on any full update or change event. If no rack matches,
 * the bar keeps its last values.
 */
package gub.plugins.game.fc.ui;

import gub.event.PieceEvent;
import gub.event.PieceListener;
import gub.plugins.game.fc.expendable.ExpendableBox;
import gub.plugins.game.fc.expendable.Plasma;
import gub.plugins.game.fc.gp.FCShipGamePiece;

import java.util.Vector;

import javax.swing.BorderFactory;

import pd.pfranz.ui.ProgressPanel;

public class PlasmaRackStatusPanel extends ProgressPanel implements PieceListener {  
  FCShipGamePiece gp;
  String desig;
  public PlasmaRackStatusPanel(FCShipGamePiece gp, String desig) {
    super("Load " + desig + ":", ' ');    
    gp.addPieceListener(this);
    this.gp = gp;
    this.desig = desig;
    this.setBorder(BorderFactory.createEmptyBorder(5,5,5,5));
    update();
  }  
  protected void update() {
    ExpendableBox r = getPlasmaRack();
    if (r != null) {
      // Both bounds are counted in units of the size of Plasma.dTorp: a rack four times that size
      // gives a maximum of 4, and half of it in use a value of 2.
      setMaximum((int) (r.getSize() / Plasma.dTorp.getSize()));
      setValue(r.getTotalSizeUsed() / Plasma.dTorp.getSize());
    }    
  }
  protected ExpendableBox getPlasmaRack() {
    Vector v = gp.getPlasmaRacks();
    for (int n = 0; n < v.size(); n++) {
      ExpendableBox r = (ExpendableBox) v.get(n);
      if (desig.equals(r.getDesignator())) return r;          
    }    
    return null;
  }
  public void pieceEvent(PieceEvent event) {
    if (PieceEvent.PIECE_UPDATE.equals(event.getType()))  {
      if ("plasma_racks".equals(event.getAttribute())) {
        update();
      } 
    }
    else if (PieceEvent.PIECE_UPDATE_ALL.equals(event.getType()) || PieceEvent.PIECE_CHANGE.equals(event.getType()))  update();
  }  
}
