/*
 * Table model that lists each ship's name, its movement cost with turn mode, and its original and
 * current impulse-use flags and speed plots side by side. Rows come from the ships list held by
 * the superclass, and each row is read as a Ship.
 */
package gub.plugins.game.sfb.ui;

import gub.Util;
import gub.plugins.game.sfb.gp.SFBMovingGamePiece;

import java.util.List;

public class ChangeMultiSpeedPlotTableModel extends MultiSpeedPlotTableModel {

	public final int NAME_COLUMN = 0;
	public final int MOVEMENT_COST = 1;
	public final int INITIAL_USE_IMPULSE = 2;
	public final int INITIAL_SPEED_PLOT = 3;
	public final int USE_IMPULSE = 4;
	public final int SPEED_PLOT = 5;

	public final String[] columns = { "Name", "MC(TM)", "Initial Use Imp.",
			"Initial Speed Plot", "Use Imp.", "Speed Plot" };

	public ChangeMultiSpeedPlotTableModel(List ships) {
		super(ships);
	}

	public int getColumnCount() {
		return columns.length;
	}

	public String getColumnName(int column) {
		return columns[column];
	}

	/**
	 * Returning Boolean.class for the two use-impulse columns lets JTable draw them as checkboxes.
	 * Every other column is rendered as plain Object text.
	 */
	public Class getColumnClass(int column) {
		switch (column) {
		case USE_IMPULSE:
		case INITIAL_USE_IMPULSE:
			return Boolean.class;
		default:
			return Object.class;
		}
	}

	public Object getValueAt(int rowIndex, int columnIndex) {
		Ship ship = (Ship) ships.get(rowIndex);

		switch (columnIndex) {
		case NAME_COLUMN:
			return ship.getPiece().getLabel();
		case MOVEMENT_COST: {
			// The cast requires every ship's piece to be an SFBMovingGamePiece. The cell text is
			// the cost rounded with Util.round(…, 3), then the turn mode in parentheses.
			SFBMovingGamePiece gpa = (SFBMovingGamePiece)ship.getPiece();
			return Util.round(gpa.getMovementCost(),3) + " (" + gpa.getTurnMode() +")";
		}
		case INITIAL_USE_IMPULSE:
			return ship.isOriginalUsingImpulse();
		case USE_IMPULSE:
			return ship.isUsingImpulse();
		case INITIAL_SPEED_PLOT:
			return ship.getOriginalSpeedPlot();
		case SPEED_PLOT:
			return ship.getSpeedPlot();
		}
		// Reached only for a column index outside 0–5, which gives an empty cell.
		return "";
	}

}
