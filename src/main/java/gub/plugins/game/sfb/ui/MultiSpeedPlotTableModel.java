/*
 * Holds one Ship row per moving piece passed in and shows it in a read-only JTable with columns
 * for name, movement cost and turn mode, power, impulse use and speed plot. Each row starts from
 * the piece's current plot and impulse flag and keeps those as originals. The dialog changes rows
 * through setSpeedPlot and setUsingImpulse, which fire updates for the edited cell and the two
 * derived power columns. Nothing here writes back to the pieces; the caller reads getShips and
 * copies the values itself.
 */
package gub.plugins.game.sfb.ui;

import gub.Util;
import gub.gp.GamePiece;
import gub.plugins.game.sfb.SpeedPlot;
import gub.plugins.game.sfb.gp.SFBMovingGamePiece;
import gub.plugins.game.sfb.gp.SFBShipGamePiece;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

import pd.pfranz.util.ValueUtil;

public class MultiSpeedPlotTableModel extends AbstractTableModel {

	/**
	 * Column indices; each matches its position in columns and is used as a switch label in
	 * getValueAt.
	 */
	public final int NAME_COLUMN = 0;

	public final int MOVEMENT_COST = 1;

	public final int TOTAL_POWER = 2;

	public final int POWER_FOR_MOVEMENT = 3;

	public final int POWER_LEFT = 4;

	public final int USE_IMPULSE = 5;
	
	public final int SPEED_PLOT = 6;

	public final String[] columns = { "Name", "MC(TM)", "Avail. Power", "Power for Moving", "Power Left", "Use Imp.", "Speed Plot" };

	List ships;

	public MultiSpeedPlotTableModel(List ships) {
		processShips(ships);
	}

	/**
	 * Each element must be an SFBShipGamePiece. setPiece and setUsingImpulse must run before
	 * setSpeedPlot, because setSpeedPlot reads both to compute the power for moving.
	 */
	protected void processShips(List ships) {
		this.ships = new ArrayList();
		for (int i = 0; i < ships.size(); i++) {
			SFBShipGamePiece ship = (SFBShipGamePiece) ships.get(i);
			MultiSpeedPlotTableModel.Ship s = new MultiSpeedPlotTableModel.Ship();
			double startingPower = ValueUtil.getDoubleValue(ship.getEaf().getValue("TPA"));
			s.setPiece(ship);
			s.setStartingPower(startingPower);
			s.setUsingImpulse(ship.getUseImpulse());
			s.setSpeedPlot(ship.getSpeedPlot());
			s.setOriginalUsingImpulse(ship.getUseImpulse());
			s.setOriginalSpeedPlot(ship.getSpeedPlot());
			this.ships.add(s);
		}
	}

	public int getRowCount() {
		if (ships == null)
			return 0;
		return ships.size();
	}

	public int getColumnCount() {
		return columns.length;
	}

	/**
	 * A column index outside the known set yields an empty string.
	 */
	public Object getValueAt(int rowIndex, int columnIndex) {
		Ship ship = (Ship) ships.get(rowIndex);

		switch (columnIndex) {
		case NAME_COLUMN:
			return ship.getPiece().getLabel();
		case MOVEMENT_COST:
			SFBMovingGamePiece piece = (SFBMovingGamePiece) ship.getPiece();
			// The movement cost is rounded to 3 places and followed by the turn mode in brackets,
			// for example "0.5 (C)".
			return Util.round(piece.getMovementCost(), 3) + " ("+piece.getTurnMode()+")";
		case TOTAL_POWER:
			return "" + Util.round(ship.getStartingPower(), 3);
		case POWER_FOR_MOVEMENT:
			return "" + Util.round(ship.getPowerForMoving(), 3);
		case POWER_LEFT:
			return "" + Util.round(ship.getPowerLeft(), 3);
		case SPEED_PLOT:
			return ship.getSpeedPlot();
		case USE_IMPULSE:
			return ship.isUsingImpulse();
		}
		return "";
	}

	public List getShips() {
		return ships;
	}

	/**
	 * Changing the plot also changes the derived power values, so their cells are refreshed too.
	 */
	public void setSpeedPlot(int index, String speedPlot) {
		((Ship) ships.get(index)).setSpeedPlot(speedPlot);
		fireTableCellUpdated(index, SPEED_PLOT);
		fireTableCellUpdated(index, POWER_LEFT);
		fireTableCellUpdated(index, POWER_FOR_MOVEMENT);
	}

	public String getSpeedPlot(int index) {
		return ((Ship) ships.get(index)).getSpeedPlot();
	}
	
	public String getOriginalSpeedPlot(int index) {
		return ((Ship) ships.get(index)).getOriginalSpeedPlot();
	}
	
	public void setUsingImpulse(int index, boolean usingImpulse) {
		Ship ship = (Ship) ships.get(index);
		ship.setUsingImpulse(usingImpulse);
		ship.setSpeedPlot(ship.getSpeedPlot());
		fireTableCellUpdated(index, USE_IMPULSE);		
		fireTableCellUpdated(index, POWER_LEFT);
		fireTableCellUpdated(index, POWER_FOR_MOVEMENT);
	}
	
	public boolean isUsingImpulse(int index) {
		return ((Ship) ships.get(index)).isUsingImpulse(); 
	}

	public boolean isOriginalUsingImpulse(int index) {
		return ((Ship) ships.get(index)).isOriginalUsingImpulse(); 
	}
	
	public double getMovementCost(int index) {
		SFBMovingGamePiece piece = (SFBMovingGamePiece)((Ship)ships.get(index)).getPiece();
		return piece.getMovementCost();
	}
	
	public String getColumnName(int column) {
		return columns[column];
	}

	/**
	 * USE_IMPULSE reports Boolean so the JTable draws a check box; isCellEditable is not
	 * overridden, so AbstractTableModel keeps every cell read-only.
	 */
	public Class getColumnClass(int c) {
		Class columnClass = null;
		if (c == USE_IMPULSE) {
			columnClass = Boolean.class;
		} else {
			columnClass = super.getColumnClass(c);
		}
		return columnClass;
	}

	/**
	 * One table row: the piece, its starting power, the working plot and impulse flag, and the
	 * values these had when the row was built.
	 */
	public static class Ship {

		private GamePiece piece;

		private double startingPower;

		private double powerForMoving;	
		
		private String speedPlot;

		private boolean usingImpulse;

		private String originalSpeedPlot;

		private boolean originalUsingImpulse;

		public GamePiece getPiece() {
			return piece;
		}

		public void setPiece(GamePiece piece) {
			this.piece = piece;
		}

		public double getStartingPower() {
			return startingPower;
		}

		public void setStartingPower(double startingPower) {
			this.startingPower = startingPower;
		}

		public double getPowerForMoving() {
			return powerForMoving;
		}

		public void setPowerForMoving(double powerForMoving) {
			this.powerForMoving = powerForMoving;
		}

		/**
		 * Starting power 10 with 3.5 spent on moving leaves 6.5.
		 */
		public double getPowerLeft() {
			return getStartingPower() - getPowerForMoving();
		}
		
		public String getSpeedPlot() {
			return speedPlot;
		}

		/**
		 * With n moves, power for moving is n times the movement cost, except that with impulse on
		 * one move costs 1 instead. For 5 moves at cost 0.5 that is 2.5 without impulse and
		 * 4*0.5+1 = 3 with it; an empty plot gives 0.
		 */
		public void setSpeedPlot(String speedPlot) {
			this.speedPlot = speedPlot;
			SpeedPlot plot = new SpeedPlot(speedPlot);
			SFBMovingGamePiece sfbPiece = (SFBMovingGamePiece) getPiece();
			if (plot.numOfMoves() > 0) {
				setPowerForMoving(
						(plot.numOfMoves() - (isUsingImpulse()?1:0)) * sfbPiece.getMovementCost() +
						(isUsingImpulse()?1:0));
			} else {
				setPowerForMoving(0);
			}
		}

		public boolean isUsingImpulse() {
			return usingImpulse;
		}

		/**
		 * Only stores the flag; powerForMoving keeps the value computed by the last setSpeedPlot
		 * until that is called again.
		 */
		public void setUsingImpulse(boolean usingImpulse) {
			this.usingImpulse = usingImpulse;
		}

		public String getOriginalSpeedPlot() {
			return originalSpeedPlot;
		}

		public void setOriginalSpeedPlot(String originalSpeedPlot) {
			this.originalSpeedPlot = originalSpeedPlot;
		}

		public boolean isOriginalUsingImpulse() {
			return originalUsingImpulse;
		}

		public void setOriginalUsingImpulse(boolean originalUsingImpulse) {
			this.originalUsingImpulse = originalUsingImpulse;
		}
	}

}
