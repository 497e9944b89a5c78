/*
 * Progress bar of a ship's probe count against a fixed maximum of 5, kept current as a listener on
 * the ship.
 */
package gub.plugins.game.fc.ui;

import gub.event.PieceEvent;
import gub.event.PieceListener;
import gub.plugins.game.fc.gp.FCShipGamePiece;

import javax.swing.BorderFactory;

import pd.pfranz.ui.ProgressPanel;

public class ProbeStatusPanel extends ProgressPanel implements PieceListener {
  FCShipGamePiece gp;
  public ProbeStatusPanel(FCShipGamePiece gp) {
    super("Probes :", 'E');
    gp.addPieceListener(this);
    this.gp = gp;
    init();
  }
  protected void init() {
    setMaximum(5);
    setValue(gp.getNumOfProbes());
    setBorder(BorderFactory.createEmptyBorder(5,5,5,5));
  }
  public void pieceEvent(PieceEvent event) {
    if (PieceEvent.PIECE_UPDATE.equals(event.getType()))  {
      if ("num_of_probes".equals(event.getAttribute())) {
        // The event's new value must be a Double because it is cast directly. Full updates and
        // changes read the count from the ship again.
        setValue(((Double)event.getNewValue()).doubleValue());
      } 
    }
    else if (PieceEvent.PIECE_UPDATE_ALL.equals(event.getType()) || PieceEvent.PIECE_CHANGE.equals(event.getType()))  setValue(gp.getNumOfProbes());
  }  
}
