/*
 * Shows one ESG box's charge on a ship as a progress bar out of 5. It finds the box's status by
 * matching the kind and the label from SSD.getLabel, looks up the current state in that kind's
 * WeaponStateDiagram, and reads the value from the state. It listens to the piece and recomputes
 * on system box status updates and on whole-piece events.
 */
package gub.plugins.game.fc.ui;

import gub.event.PieceEvent;
import gub.event.PieceListener;
import gub.plugins.game.fc.SSD;
import gub.plugins.game.fc.SystemBoxStatus;
import gub.plugins.game.fc.WeaponStateDiagram;
import gub.plugins.game.fc.gp.FCShipGamePiece;

import javax.swing.BorderFactory;

import pd.pfranz.ui.ProgressPanel;

public class EsgBoxStatusPanel extends ProgressPanel implements PieceListener {
	FCShipGamePiece gp;
	String desig;
	String label;
	
	/* 43 is the box kind of the ESG */
	public EsgBoxStatusPanel(FCShipGamePiece gp, String desig) {
		super(SSD.getLabel(43, desig, 0) + " :", ' ');
		gp.addPieceListener(this);
		this.gp = gp;
		this.desig = desig;
		this.setBorder( BorderFactory.createEmptyBorder( 5, 5, 5, 5 ) );
		// This label must be built with the same arguments as the title, because getEsgStatus
		// matches on it; it is also set before update runs, which depends on it.
		this.label = SSD.getLabel(43, desig, 0);
		this.update();
	}
	
	protected void update() {
		SystemBoxStatus status = this.getEsgStatus();
		// If no matching box status is found, the bar keeps its previous maximum and value.
		if ( status != null ) {
			this.setMaximum(5);
			WeaponStateDiagram wsd = WeaponStateDiagram.getWeaponStateDiagram(43);
			if ( wsd != null ) {
				WeaponStateDiagram.State state = wsd.getState(status.getCurrentState());
				if ( state != null ) {
					/* The state's extra info holds the charge level */
					int extra = 0;
					// Extra info that is not numeric counts as a charge of 0.
					try {
						extra = Integer.valueOf(state.getExtraInfo());
					}
					catch ( NumberFormatException nfe ) {
					}
					this.setValue(extra);
				}
			}
		}
	}
	
	protected SystemBoxStatus getEsgStatus() {
		SystemBoxStatus[] status = gp.getSystemBoxStatus();
		for ( int i = 0; i < status.length; i++ ) {
			// The first status whose kind and label both match is used.
			if ( status[i].getKind() == 43 && this.label.equals(status[i].getLabel()) ) {
				return status[i];
			}
		}
		return null;
	}
	
	public void pieceEvent(PieceEvent event) {
		if ( PieceEvent.PIECE_UPDATE.equals(event.getType()) ) {
			if ( "system_box_status".equals(event.getAttribute()) ) {
				this.update();
			}
		}
		else if ( PieceEvent.PIECE_UPDATE_ALL.equals(event.getType()) ||
				PieceEvent.PIECE_CHANGE.equals(event.getType()) ) {
			this.update();
		}
	}

}
