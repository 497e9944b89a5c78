/*
 * Backs the speed table with one Ship wrapper per piece, holding the piece, its available power
 * read from the piece's TPA value, the movement power, the speed and the impulse flag.
 * processShips builds the wrappers once from the pieces. setSpeed and setUsingImpulse change only
 * the wrappers and fire cell updates for the columns that depend on them, and callers read the
 * results back through getShips. Power left is not stored but computed as starting power minus
 * power for moving.
 */
package gub.plugins.game.sfb_cadet;

import gub.Util;
import gub.gp.GamePiece;
import gub.plugins.game.sfb_cadet.gp.SFBCadetShipGamePiece;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

import pd.pfranz.util.ValueUtil;

public class MultiSpeedTableModel extends AbstractTableModel {
	/**
	 * powerForMoving is recomputed only inside setSpeed, so changing the impulse flag by itself
	 * leaves it as it was.
	 */
	public static class Ship {
		private GamePiece piece;
		private double startingPower;
		private double powerForMoving;
		private int speed;
		private boolean usingImpulse;
		/**
		 * @return the piece
		 */
		public GamePiece getPiece() {
			return piece;
		}
		/**
		 * @param piece the piece to set
		 */
		public void setPiece(GamePiece piece) {
			this.piece = piece;
		}
		/**
		 * @return the startingPower
		 */
		public double getStartingPower() {
			return startingPower;
		}
		/**
		 * @param startingPower the startingPower to set
		 */
		public void setStartingPower(double startingPower) {
			this.startingPower = startingPower;
		}
		/**
		 * @return the powerForMoving
		 */
		public double getPowerForMoving() {
			return powerForMoving;
		}
		/**
		 * @param powerForMoving the powerForMoving to set
		 */
		public void setPowerForMoving(double powerForMoving) {
			this.powerForMoving = powerForMoving;
		}
		/**
		 * @return the powerLeft
		 */
		public double getPowerLeft() {
			// Example: starting power 10 and power for moving 6 give 4.
			return getStartingPower() - getPowerForMoving();
		}
		
		public int getSpeed(){
			return speed;
		}
		public void setSpeed(int speed){
			this.speed = speed;
			// A positive speed yields movement power equal to the speed whether or not impulse is
			// used, because the two impulse terms cancel; for example, 6 gives 6. A zero or
			// negative speed gives 0.
			if( speed > 0 ){
				setPowerForMoving(
					speed		
					- (isUsingImpulse() ? 1 : 0)
					+ (isUsingImpulse() ? 1 : 0));
			} else {
				setPowerForMoving( 0);
			}
		}
		public boolean isUsingImpulse() {
			return usingImpulse;
		}
		public void setUsingImpulse(boolean usingImpulse){
			this.usingImpulse = usingImpulse;
		}
	}
	/**
	 * These indices must follow the order of the names in columns. Because they are final with
	 * constant values, the switch statements can use them as case labels.
	 */
	public final int NAME_COLUMN = 0;
	public final int TOTAL_POWER = 1;
	public final int POWER_FOR_MOVEMENT = 2;
	public final int POWER_LEFT = 3;
	public final int USE_IMPULSE = 4;
	public final int SPEED = 5;
	
	public final String[] columns = { "Name", "Avail. Power", "Power for Moving", "Power Left", "Use Imp.", "Speed"};
	java.util.List<Ship> ships;
	
	public MultiSpeedTableModel(java.util.List ships){
		processShips( ships);
	}
	protected void processShips( java.util.List ships){
		this.ships = new ArrayList<Ship>();
		// Every element must be an SFBCadetShipGamePiece; anything else throws ClassCastException.
		for( int i = 0; i < ships.size(); i++){
			SFBCadetShipGamePiece piece = 
				(SFBCadetShipGamePiece)ships.get(i);
			Ship ship = new Ship();
			double powerAvailable = ValueUtil.getDoubleValue( 
				piece.getEaf().getValue("TPA"));
			ship.setPiece( piece);
			ship.setStartingPower( powerAvailable);
			// The impulse flag is set before setSpeed, which reads isUsingImpulse.
			ship.setUsingImpulse( piece.getUseImpulse());
			ship.setSpeed( piece.getActualSpeed());
			this.ships.add( ship);							
		}
	}
	@Override
	public int getRowCount() {
		if( ships == null ){
			return 0;
		}
		return ships.size();
	}

	@Override
	public int getColumnCount() {
		return columns.length;
	}

	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {
		// Power columns come back as strings rounded to 3 places. The impulse column returns a
		// Boolean, which together with getColumnClass makes JTable show it as a check box.
		Ship ship = ships.get( rowIndex);
		Object object = "";
		switch( columnIndex){
		case NAME_COLUMN:
			object = ship.getPiece().getLabel();
			break;
		case TOTAL_POWER:
			object = "" + Util.round( ship.getStartingPower(), 3);
			break;
		case POWER_FOR_MOVEMENT:			
			object = "" + Util.round( ship.getPowerForMoving(), 3);	
			break;
		case POWER_LEFT:
			object="" +  Util.round( ship.getPowerLeft(), 3);			
			break;
		case USE_IMPULSE:
			object = ship.isUsingImpulse();		
			break;
		case SPEED:
			object = ship.getSpeed();
			break;
		}
		return object;
	}
	
	public List<Ship> getShips(){
		return ships;
	}

	public void setSpeed( int row, int speed){
		ships.get(row).setSpeed( speed);
		fireTableCellUpdated(row, SPEED);
		fireTableCellUpdated(row, POWER_LEFT);
		fireTableCellUpdated(row, POWER_FOR_MOVEMENT);
	}
	public int getSpeed( int row){
		return (ships.get(row)).getSpeed();
	}
	/**
	 * A row with speed 0 always ends with the flag false; any other speed flips the flag.
	 */
	public void toggleUsingImpulse( int row){
		if( ships.get(row).getSpeed() != 0 ){
			setUsingImpulse( row, !isUsingImpulse( row));
		} else {
			setUsingImpulse( row, false);
		}
	}
	public void setUsingImpulse( int row, boolean useImpulse){
		ships.get(row).setUsingImpulse( useImpulse);
		fireTableCellUpdated(row, USE_IMPULSE);
		
		fireTableCellUpdated(row, POWER_LEFT);
		fireTableCellUpdated(row, POWER_FOR_MOVEMENT);
	}

	public boolean isUsingImpulse( int row){
		return (ships.get(row)).isUsingImpulse();
	}
	
	public double getStartingPower(int row){
		return (ships.get(row)).getStartingPower();
	}
	
	@Override
	public String getColumnName(int column) {
		return columns[column];
	}
	@Override
	public Class getColumnClass(int column) {
		Class c;
		switch( column){
			case USE_IMPULSE:
				c = Boolean.class;
				break;
			default:
				// AbstractTableModel returns Object for the other columns, so numbers and text are
				// shown through their toString.
				c = super.getColumnClass(column);
				break;
		}
		return c;
	}
}
