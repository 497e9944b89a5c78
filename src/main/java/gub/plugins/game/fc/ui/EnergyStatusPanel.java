/*
 * Keeps a progress bar in step with one ship's energy: the maximum is the ship's total available
 * energy, cut to an int, and the value is its total energy left. The constructor registers the
 * panel as a listener on the piece before init reads those totals. Events that update a single
 * attribute refresh only the affected bound, while whole-piece updates and changes refresh both.
 */
package gub.plugins.game.fc.ui;

import gub.event.PieceEvent;
import gub.event.PieceListener;
import gub.plugins.game.fc.gp.FCShipGamePiece;

import javax.swing.BorderFactory;

import pd.pfranz.ui.ProgressPanel;

public class EnergyStatusPanel extends ProgressPanel implements PieceListener {
	FCShipGamePiece gp;
	
	public EnergyStatusPanel(FCShipGamePiece gp) {
		super("Total Energy :", 'E');
		gp.addPieceListener(this);
		this.gp = gp;
		this.init();
	}
	
	protected void init() {
		this.setMaximum((int) gp.getTotalEnergyAvailable());
		this.setValue(gp.getTotalEnergyLeft());
		this.setBorder( BorderFactory.createEmptyBorder( 5, 5, 5, 5 ) );
	}

	public void pieceEvent(PieceEvent event) {
		if ( PieceEvent.PIECE_UPDATE.equals(event.getType()) ) {
			// For the hidden attribute, old and new values are strings that may name fields. The
			// bar refreshes fully when energy_available or energy_left appears in the old string
			// but not in the new one.
			if ( "hidden".equals(event.getAttribute()) ) {
				String oldVal = (String) event.getOldValue();
				String newVal = (String) event.getNewValue();
				System.out.println("EnergyStatus: hidden oldValue = " + oldVal);
				System.out.println("EnergyStatus: hidden newValue = " + newVal);
				if ( event.getOldValue() != null && event.getNewValue() != null ) {
					if ( oldVal.indexOf("energy_available") >= 0 &&
							newVal.indexOf("energy_available") < 0 ) {
						this.setMaximum((int) gp.getTotalEnergyAvailable());
						this.setValue(gp.getTotalEnergyLeft());				
					}
					if ( oldVal.indexOf("energy_left") >= 0 &&
							newVal.indexOf("energy_left") < 0 ) {
						this.setMaximum((int) gp.getTotalEnergyAvailable());
						this.setValue(gp.getTotalEnergyLeft());				
					}
				}
			}
			else if ( "energy_available".equals(event.getAttribute())) {
				Double val = (Double) event.getNewValue();
				this.setMaximum((int) gp.getTotalEnergyAvailable());
			}
			else if ( "energy_doubled".equals(event.getAttribute()) ) {
				Boolean val = (Boolean) event.getNewValue();
				this.setMaximum((int) gp.getTotalEnergyAvailable());
			}
			else if ( "energy_left".equals(event.getAttribute()) ) {
				Double val = (Double) event.getNewValue();
				this.setValue(gp.getTotalEnergyLeft());
			}
			else if ( "btty_left".equals(event.getAttribute()) ) {
				Double val = (Double) event.getNewValue();
				this.setValue(gp.getTotalEnergyLeft());			
			}
		}
		else if ( PieceEvent.PIECE_UPDATE_ALL.equals(event.getType()) || 
				PieceEvent.PIECE_CHANGE.equals(event.getType()) ) {
			this.setMaximum((int) gp.getTotalEnergyAvailable());
			this.setValue(gp.getTotalEnergyLeft());
		}
		
	}

}
