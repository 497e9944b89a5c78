/*
 * Feeds a fleet table with one row per game piece and six fixed columns. Each cell is computed
 * when the table asks for it, from that row's attributes, so replacing the array through
 * setGamePieces changes what later calls return. Hull and weapon cells are built as HTML text so
 * they can show more than a plain value.
 */
package gub.plugins.game.starmada_nova;

import gub.gp.GamePieceAttributes;
import gub.plugins.game.starmada_nova.gp.StarmadaShipGamePieceAttributes;

import javax.swing.table.AbstractTableModel;

/**
 * This class provides a concrete implementation for {@link AbstractTableModel} specifically for displaying a fleet. It expects every
 * attribute to be a {@link StarmadaShipGamePieceAttributes} or it will fail in getting values for rendering the table.
 * 
 */
public class FleetViewTableModel extends AbstractTableModel {
	/**
	 * A null array is allowed and shows as an empty table.
	 */
	GamePieceAttributes[] attrs;
	/**
	 * The order of these names must match the case numbers in getValueAt.
	 */
	static String[] columnNames = { "Unit", "Speed", "Hull", "Engine", "Shield", "Weapons" };

	public FleetViewTableModel(GamePieceAttributes[] attrs) {
		setGamePieces(attrs);
	}

	/**
	 * Sets the last set of attributes to display.
	 */
	public void setGamePieces(GamePieceAttributes[] attrs) {
		this.attrs = attrs;
	}

	/**
	 * @return the number of displays pieces of fleet
	 */
	@Override
	public int getRowCount() {
		if (attrs == null) return 0;
		return attrs.length;
	}

	/**
	 * @return the number of columns.
	 */
	@Override
	public int getColumnCount() {
		return columnNames.length;
	}

	/**
	 * @return the heading of the column, from columnNames.
	 */
	@Override
	public String getColumnName(int column) {
		return columnNames[column];
	}

	/**
	 * Returns the object to display in the indicated cell.
	 * 
	 * @return the data to display
	 */
	@Override
	public Object getValueAt(int row, int column) {
		int[] tracks;
		StringBuilder sb;
		BatteryWeaponTracking[] weapons;
		switch (column) {
			case 0:
				return attrs[row].getLabel();
			case 1:
				return ((StarmadaShipGamePieceAttributes)attrs[row]).getCurrentSpeed();
			case 2:
				// Joins the hull track values and adds their sum on a second line. For example,
				// {3,2,1} becomes "3/2/1" with "Total = 6" below it.
				tracks = ((StarmadaShipGamePieceAttributes)attrs[row]).getHullTrack();
				int total = 0;
				sb = new StringBuilder();
				sb.append("<html>");
				for (int i = 0; i < tracks.length; i++) {
					if (i > 0) {
						sb.append("/");
					}
					sb.append(tracks[i]);
					total += tracks[i];
				}
				sb.append("<br>Total = ");
				sb.append(total);
				sb.append("</html>");
				return sb.toString();
			case 3:
				return ((StarmadaShipGamePieceAttributes)attrs[row]).getCurrentEngine();
			case 4:
				return ((StarmadaShipGamePieceAttributes)attrs[row]).getCurrentShield();
			case 5:
				// Each battery is shown by the weapon type of its first mode and its arc summary,
				// separated by "/". This needs every battery to have at least one mode. A null
				// battery array gives an empty cell.
				weapons = ((StarmadaShipGamePieceAttributes)attrs[row]).getWeaponBatteries();
				if (weapons == null) return "";
				sb = new StringBuilder();
				sb.append("<html>");
				for (int i = 0; i < weapons.length; i++) {
					if (i > 0) {
						sb.append("/");
					}
					sb.append("Btty ").append(weapons[i].getModes()[0].getWeaponType()).append(" : ").append(weapons[i].createArcSummary());
				}
				sb.append("</html>");
				return sb.toString();
			// Columns outside 0 to 5 give an empty string.
			default:
				return "";
		}
	}

}
