/*
 * Shows a ship's boarding parties as a progress bar, with the starting count as the maximum and
 * the current count as the value. It registers with the piece when built and keeps both bounds in
 * step with later piece events.
 */
package gub.plugins.game.fc.ui;

import gub.event.PieceEvent;
import gub.event.PieceListener;
import gub.plugins.game.fc.gp.FCShipGamePiece;

import javax.swing.BorderFactory;

import pd.pfranz.ui.ProgressPanel;

public class MarinesStatusPanel extends ProgressPanel implements PieceListener {

	FCShipGamePiece gp;

	public MarinesStatusPanel(FCShipGamePiece gp) {
		super("Marines :",'E');
		gp.addPieceListener(this);
		this.gp = gp;
		init();
	}

	protected void init() {
		setMaximum(gp.getStartingBoardingParties());
		setValue(gp.getBoardParties());
		setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
	}

	public void pieceEvent(PieceEvent pe) {
		if (PieceEvent.PIECE_UPDATE.equals(pe.getType())) {
			// A single-attribute update touches only its matching bound, and its new value must be
			// an Integer or the cast fails; full updates and changes reread both numbers from the
			// piece.
			if ("starting_boarding_parties".equals(pe.getAttribute()))
				setMaximum(((Integer)pe.getNewValue()).intValue());
			else if ("marines".equals(pe.getAttribute()))
				setValue(((Integer)pe.getNewValue()).intValue());
		} else if (PieceEvent.PIECE_UPDATE_ALL.equals(pe.getType())) {
			setMaximum(gp.getStartingBoardingParties());
			setValue(gp.getBoardParties());
		} else if (PieceEvent.PIECE_CHANGE.equals(pe.getType())) {
			setMaximum(gp.getStartingBoardingParties());
			setValue(gp.getBoardParties());
		}
	}

}
